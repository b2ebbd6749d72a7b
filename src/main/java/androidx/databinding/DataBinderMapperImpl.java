/*
 * Registers the app module's mapper in the merged lookup that binding creation queries.
 */
package androidx.databinding;

/** What data binding generates in the app: the merged mapper that DataBindingUtil loads. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.tortafen.smartbus.DataBinderMapperImpl());
  }
}
