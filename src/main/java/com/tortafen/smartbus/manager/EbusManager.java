/*
 * Turns a stream of GPS fixes into stop announcements for a route held as an ordered station list.
 * A lazily created shared instance keeps the list, the index of the target station and a small
 * announcement state between calls. checkLocation first finds where the vehicle starts. On each
 * later fix it passes the target to process, which measures the distance with calcDist, steps
 * through next stop, coming soon and arrived, and returns the text to announce or null. Wrapping
 * the index back to zero makes the route repeat as a loop.
 */
package com.tortafen.smartbus.manager;

import android.location.Location;
import android.util.Log;

import com.tortafen.smartbus.data.StationStatus;
import com.tortafen.smartbus.data.model.RouteInfos;

import java.util.ArrayList;
import java.util.List;

public class EbusManager {

    /**
     * Created on the first getInstance call; every later call returns that same object, so all the
     * state below is shared by its callers.
     */
    private static EbusManager mInstance;
    private final String TAG = getClass().getSimpleName();

    public static EbusManager getInstance() {
        if (mInstance == null)
            mInstance= new EbusManager();
        return mInstance;
    }

    /**
     * Distances in meters, matching calcDist; a station's own value is used only when it is above
     * zero, otherwise these apply.
     */
    private final int DEFAULT_DEPART_DIST = 150;
    private final int DEFAULT_ARRIVAL_DIST = 10;
    private final int DEFAULT_COMINGSOON_DIST = 120;

    /**
     * None holds before any announcement or after reset; CalcDepartDist waits for the vehicle to
     * close on a new target; ComingSoon and Arrival wait for those announcements; Next means
     * arrival was announced and the target has not yet advanced.
     */
    private int mSendNextState = 0;
    private final int mState_None = 0;
    private final int mState_Next = 1;
    private final int mState_ComingSoon = 2;
    private final int mState_Arrival = 3;
    private final int mState_CalcDepartDist = 4;


    /**
     * -99 marks the starting station as unknown; checkLocation treats any value below -1 that way,
     * and getCurrentStation returns null for it.
     */
    private int mCurrentPosIndex = -99;
    /**
     * Cleared after the first search attempt whether or not a station matched, so only that first
     * search skips past the station the vehicle is already at.
     */
    private boolean IsFirstCheck = true;

    List<RouteInfos.RoutesBean.SubRoutesBean.StationsBean> stationList = new ArrayList<>();


    /**
     * Keeps the caller's list itself. The announcement state is left unchanged, and so is the
     * current index unless it lies past the new list's end, when the starting station is looked up
     * again.
     */
    public void setStationList(List<RouteInfos.RoutesBean.SubRoutesBean.StationsBean> stationList) {
        this.stationList = stationList;
        if (mCurrentPosIndex >= stationList.size()) mCurrentPosIndex = -99;
        for (RouteInfos.RoutesBean.SubRoutesBean.StationsBean s : stationList) {
            Log.d(TAG, s.getName());
        }
    }

    /**
     * Clears only the announcement state; the target index and the recorded distance stay, and
     * from None the next announcement is coming soon once the vehicle is inside that radius.
     */
    public void reset() {
        mSendNextState = mState_None;
    }


    /**
     * Distance to the new target, recorded when the state became CalcDepartDist; the next stop is
     * announced once the vehicle is more than distDepartTarget meters closer than this.
     */
    Double mdepartDist = 0.0;
    private final double EARTH_RADIUS = 6378137;//地球半徑

    /**
     * While the index is still -99, get throws IndexOutOfBoundsException and the method returns
     * null instead of a station.
     */
    public StationStatus getCurrentStation(Double nowLat, Double nowLng ) {
        double mCurrDist = 0d;
        StationStatus mStation = null;
        try
        {
            RouteInfos.RoutesBean.SubRoutesBean.StationsBean mCurrTarget = stationList.get(mCurrentPosIndex);
            mCurrDist = calcDist(nowLat, nowLng, mCurrTarget.getLat(), mCurrTarget.getLon());
            mStation =new StationStatus(mCurrTarget.getName(), mCurrDist);
        } catch (IndexOutOfBoundsException e){
            mStation = null;
        }

        return mStation;
    }

    public String checkLocation(Location l) {
        return checkLocation(l.getLatitude(), l.getLongitude());
    }



    public String checkLocation(Double nowLat, Double nowLng) {
        String msg = null;

        // With no stations nothing is tracked, and the start search is not attempted.
        if (stationList.isEmpty()){
            Log.d(TAG, "stationList = null ");
            return null;
        }

        if (mCurrentPosIndex < -1 ) {
           //第一次取得車輛位置時，判斷位於哪一站
           getCarPosForAllRoute(nowLat, nowLng);

            // If the vehicle starts inside a station's coming-soon radius, the target becomes the
            // station after it, wrapping to 0 past the end; with no match the index stays -99 and
            // the search repeats on the next fix, and this call returns null either way.
            if (mCurrentPosIndex >= 0 && IsFirstCheck){
                Log.d(TAG, "已在 " + stationList.get(mCurrentPosIndex).getName() + " 範圍內");
                mCurrentPosIndex++;

                if (stationList.size() <= mCurrentPosIndex){
                    mCurrentPosIndex = 0;
                }
            }
            IsFirstCheck = false;

        } else {
            RouteInfos.RoutesBean.SubRoutesBean.StationsBean mCurrTarget = stationList.get(mCurrentPosIndex);
            // The target advances on the fix after arrival, not at arrival itself, so
            // getCurrentStation keeps reporting the arrived station until then.
            if (mSendNextState == mState_Next) {
                mCurrentPosIndex++;

                // Past the last station the target wraps to the first, so the route repeats.
                if (stationList.size() <= mCurrentPosIndex) {
                    Log.d(TAG, "Round end");
                    mCurrentPosIndex = 0;
                }
                mCurrTarget = stationList.get(mCurrentPosIndex);
                Log.d(TAG, "Next Target :" + mCurrTarget.getName());
            }

            // msg stays null unless process crosses a threshold on this fix.
            msg = process(nowLat, nowLng, mCurrTarget);
        }

        return msg;
    }

    /**
     * One call can cross several thresholds in turn, and the last one wins: in ComingSoon state, a
     * fix at 5 m with default distances sets coming soon, then arrival, returns the arrival text
     * and leaves the state at Next.
     */
    private String process(Double nowLat, double nowLng,
                         RouteInfos.RoutesBean.SubRoutesBean.StationsBean mCurrTarget){
        String msg = null;

        double dist = calcDist(nowLat, nowLng, mCurrTarget.getLat(), mCurrTarget.getLon());
        Log.d(TAG, "Dest: " + dist);

        //計算 即將到站與已到站 的距離
        int distComingSoon = mCurrTarget.getComingSoonDist() > 0 ? mCurrTarget.getComingSoonDist() : DEFAULT_COMINGSOON_DIST;
        int distArrival = mCurrTarget.getArrivalDist() > 0 ? mCurrTarget.getArrivalDist() : DEFAULT_ARRIVAL_DIST;
        int distDepart = mCurrTarget.getDepartDist() > 0 ? mCurrTarget.getDepartDist() : DEFAULT_DEPART_DIST;

        //計算出遠離距離 (preset距離 + 已到站距離)
        int distDepartTarget = distDepart + distArrival;


        //取得首次檢查離站距離
        //離開 distDepartTarget 距離外 -> 發送報站
        if ((mdepartDist - dist) > distDepartTarget && mSendNextState == mState_CalcDepartDist) {
            //清空初次檢查距離
            mdepartDist = 0.0;

            // With defaults distDepartTarget is 150 + 10 = 160; if 800 m was recorded, a fix at
            // 630 m gives 170 > 160, so the next stop is announced.
            Log.d(TAG, "2.下一站 " + mCurrTarget.getName() + "剩餘距離 " + dist + " 公尺" );
            msg = "下一站 " + mCurrTarget.getName();
            mSendNextState = mState_ComingSoon;
        }

        //已在 distDepartTarget 距離外，前次結果為 “已抵達”  -> 將當前距離記為 初次檢查距離 (離站距離)
        if (dist >  distDepartTarget && mSendNextState == mState_Next){
            // This runs after the departure check above, so recording the distance and announcing
            // the next stop never happen on the same fix.
            mdepartDist = dist;
            mSendNextState = mState_CalcDepartDist;
        } else if (mSendNextState == mState_Next) {
            // The next station already lies within the departure distance, so no departure can be
            // measured: wait for coming soon instead of moving the target again on the next fix.
            mSendNextState = mState_ComingSoon;
        }

        //當在 距離即將到站內  -> 發送報站
        if (dist < distComingSoon && ( mSendNextState == mState_ComingSoon || mSendNextState==mState_None)) {
            // Also fires from None, so on the first target or after reset the first announcement
            // is coming soon.
            Log.d(TAG, "2.即將抵達" + mCurrTarget.getName() + "剩餘距離 " + dist + " 公尺" );
            msg = "即將抵達 " + mCurrTarget.getName();
            mSendNextState = mState_Arrival;
        }

        //已在 distArrival 距離內，且為"即將到站"之後  -> 發送報站
        if (dist < distArrival && mSendNextState == mState_Arrival) {
            // Requires the Arrival state, so arrival is only announced after coming soon, on this
            // fix or an earlier one.
            Log.d(TAG, "2.已抵達" + mCurrTarget.getName() + "剩餘距離 " + dist + " 公尺" );
            msg = "已抵達 " + mCurrTarget.getName();
            mSendNextState = mState_Next;
        }

        return msg;
    }

    /**
     * Later matches overwrite earlier ones, leaving mCurrentPosIndex at the highest index whose
     * station lies within its coming-soon distance; with no match the index is untouched. Returns
     * the distance to the last station in the list, or 0 for an empty list.
     */
    private Double getCarPosForAllRoute(Double nowLat, Double nowLng){
        double dist = 0d;
        for (int i=0;i<stationList.size();i++){
            int distComingSoon = stationList.get(i).getComingSoonDist() > 0 ?
                    stationList.get(i).getComingSoonDist() : DEFAULT_COMINGSOON_DIST;

            dist = calcDist(nowLat, nowLng, stationList.get(i).getLat(), stationList.get(i).getLon());
            if (dist < distComingSoon){
                mCurrentPosIndex = i;
            }
        }
        return dist;
    }

    /**
     * Haversine great-circle distance in meters on a sphere of radius EARTH_RADIUS.
     */
    private double calcDist(Double nowLat, Double nowLng, Double lat2, Double lon2){
        double lat1 = (nowLat * Math.PI) / 180;
        double lat22 = (lat2 * Math.PI) / 180;
        double delt = ((nowLng - lon2 ) * Math.PI) / 180;
        double uu = Math.pow(Math.sin((lat1 - lat22)/2),2);
        double vv = Math.cos(lat1) * Math.cos(lat22) * Math.pow(Math.sin( delt / 2 ) , 2);
        // Math.round yields a long and dividing it by the int 10000 truncates, so the result is in
        // whole meters: 123.456 m becomes round(1234560) / 10000 = 123.
        double ww = Math.round(10000 * 2 * Math.asin(Math.sqrt( uu + vv ))* EARTH_RADIUS ) / 10000;
        return (ww);
    }


    /**
     * Appends three fixed stations to the current list; the second has all distances set to zero,
     * so the defaults above apply to it.
     */
    private void setFakePosition() {
        //測試用假資料
        RouteInfos.RoutesBean.SubRoutesBean.StationsBean fake1 = new RouteInfos.RoutesBean.SubRoutesBean.StationsBean();
        fake1.setName("台電大樓");
        fake1.setLat(25.021410d);
        fake1.setLon(121.527239d);
        fake1.setDepartDist(130);
        fake1.setComingSoonDist(130);
        fake1.setArrivalDist(20);
        stationList.add(fake1);

        RouteInfos.RoutesBean.SubRoutesBean.StationsBean fake2 = new RouteInfos.RoutesBean.SubRoutesBean.StationsBean();
        fake2.setName("師大");
        fake2.setLat(25.026509d);
        fake2.setLon(121.528488d);
        fake2.setDepartDist(0);
        fake2.setComingSoonDist(0);
        fake2.setArrivalDist(0);
        stationList.add(fake2);

        RouteInfos.RoutesBean.SubRoutesBean.StationsBean fake3 = new RouteInfos.RoutesBean.SubRoutesBean.StationsBean();
        fake3.setName("古亭");
        fake3.setLat(25.026847d);
        fake3.setLon(121.522493d);
        fake3.setDepartDist(100);
        fake3.setComingSoonDist(100);
        fake3.setArrivalDist(10);
        stationList.add(fake3);
    }

}
