/*
 * Maps one JSON telemetry payload to Java objects for Gson. The top level holds DATA_TYPE,
 * DEVICEID and EPOCH, a single TPMS object, and arrays of GPS, CAN, G_SENSOR, AutoPilot and BMS
 * entries, with each array element bound to a static nested bean. Gson reads and writes the
 * annotated fields directly by reflection, so the @SerializedName strings set the JSON keys, not
 * the Java field names or accessors. The getters and setters only read and write fields, adding no
 * checks or conversions. OBD2Bean follows the same pattern with its own key set.
 */
package com.tortafen.smartbus.data.fleetms.post;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with every field null
 * until Gson or a setter fills it.
 */
public class UpdateCanDataJsonPost {

    /**
     * The Java name DATATYPE differs from the JSON key DATA_TYPE. Gson matches keys only by the
     * annotation string, case-sensitively, so renaming the field leaves the wire format unchanged,
     * while editing the string changes it.
     */
    @SerializedName("DATA_TYPE")
    private Integer DATATYPE;
    @SerializedName("DEVICEID")
    private String DEVICEID;
    /**
     * BigInteger lets Gson accept an integer of any length here, but a JSON value with a fraction
     * makes parsing fail.
     */
    @SerializedName("EPOCH")
    private BigInteger EPOCH;
    /**
     * TPMS is one object, unlike the array sections below it. A JSON array under this key, or an
     * object under one of the list keys, makes Gson throw a JsonSyntaxException.
     */
    @SerializedName("TPMS")
    private TPMSBean TPMS;
    /**
     * The element type of each list tells Gson which nested bean to build for each array entry.
     * When the key is absent the field stays null, not an empty list, so readers must check for
     * null before iterating.
     */
    @SerializedName("GPS")
    private List<GPSBean> GPS;
    @SerializedName("CAN")
    private List<CANBean> CAN;
    @SerializedName("G_SENSOR")
    private List<GSENSORBean> GSENSOR;
    @SerializedName("AutoPilot")
    private List<AutoPilotBean> AutoPilot;
    @SerializedName("BMS")
    private List<BMSBean> BMS;

    public Integer getDATATYPE() {
        return DATATYPE;
    }

    public void setDATATYPE(Integer DATATYPE) {
        // The parameter shadows the field, so the this. qualifier is what makes the assignment
        // reach the field. Without it the parameter would be assigned to itself and the field
        // would stay unchanged. The same holds in every setter below whose parameter has the
        // field's name.
        this.DATATYPE = DATATYPE;
    }

    public String getDEVICEID() {
        return DEVICEID;
    }

    public void setDEVICEID(String DEVICEID) {
        this.DEVICEID = DEVICEID;
    }

    public BigInteger getEPOCH() {
        return EPOCH;
    }

    public void setEPOCH(BigInteger EPOCH) {
        this.EPOCH = EPOCH;
    }

    public TPMSBean getTPMS() {
        return TPMS;
    }

    public void setTPMS(TPMSBean TPMS) {
        this.TPMS = TPMS;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or removing from the result
     * changes this object.
     */
    public List<GPSBean> getGPS() {
        return GPS;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here. Passing
     * null makes the key absent from output under Gson's default settings, which skip null fields.
     */
    public void setGPS(List<GPSBean> GPS) {
        this.GPS = GPS;
    }

    public List<CANBean> getCAN() {
        return CAN;
    }

    public void setCAN(List<CANBean> CAN) {
        this.CAN = CAN;
    }

    public List<GSENSORBean> getGSENSOR() {
        return GSENSOR;
    }

    public void setGSENSOR(List<GSENSORBean> GSENSOR) {
        this.GSENSOR = GSENSOR;
    }

    public List<AutoPilotBean> getAutoPilot() {
        return AutoPilot;
    }

    public void setAutoPilot(List<AutoPilotBean> AutoPilot) {
        this.AutoPilot = AutoPilot;
    }

    public List<BMSBean> getBMS() {
        return BMS;
    }

    public void setBMS(List<BMSBean> BMS) {
        this.BMS = BMS;
    }

    /**
     * Carries its own EPOCH alongside the top-level one. The two are separate fields, and nothing
     * here keeps them equal.
     */
    public static class TPMSBean {

        @SerializedName("EPOCH")
        private BigInteger EPOCH;
        @SerializedName("Trail_LICSNO")
        private String TrailLICSNO;
        @SerializedName("Trail_No")
        private String TrailNo;
        @SerializedName("TT_Data")
        private List<TTDataBean> TTData;

        public String getTrailNo() {
            return TrailNo;
        }

        public void setTrailNo(String trailNo) {
            this.TrailNo = trailNo;
        }

        public String getTrailLICSNO() {
            return TrailLICSNO;
        }

        public void setTrailLICSNO(String TrailLICSNO) {
            this.TrailLICSNO = TrailLICSNO;
        }

        public BigInteger getEPOCH() {
            return EPOCH;
        }

        public void setEPOCH(BigInteger EPOCH) {
            this.EPOCH = EPOCH;
        }

        public List<TTDataBean> getTTData() {
            return TTData;
        }

        public void setTTData(List<TTDataBean> TTData) {
            this.TTData = TTData;
        }

        /**
         * One element of the TT_Data array. All five fields are boxed, so a key missing from an
         * element leaves that field null rather than 0.
         */
        public static class TTDataBean {

            @SerializedName("ID")
            private Integer ID;
            @SerializedName("Pressure")
            private Integer Pressure;
            /**
             * State and Type are plain strings, so Gson accepts any text, and no set of allowed
             * values is checked here.
             */
            @SerializedName("State")
            private String State;
            @SerializedName("Temperature")
            private Integer Temperature;
            @SerializedName("Type")
            private String Type;

            public Integer getID() {
                return ID;
            }

            public void setID(Integer ID) {
                this.ID = ID;
            }

            public Integer getTemperature() {
                return Temperature;
            }

            public void setTemperature(Integer Temperature) {
                this.Temperature = Temperature;
            }

            public Integer getPressure() {
                return Pressure;
            }

            public void setPressure(Integer Pressure) {
                this.Pressure = Pressure;
            }

            public String getType() {
                return Type;
            }

            public void setType(String Type) {
                this.Type = Type;
            }

            public String getState() {
                return State;
            }

            public void setState(String State) {
                this.State = State;
            }
        }
    }

    /**
     * LATITUDE, LONGITUDE, SPEED and COURSE are Integer, so only whole-number JSON values parse
     * into them. A value such as 25.5 makes Gson throw a JsonSyntaxException, because the value
     * cannot be read as an int without loss.
     */
    public static class GPSBean {

        @SerializedName("COURSE")
        private Integer COURSE;
        @SerializedName("EPOCH")
        private BigInteger EPOCH;
        @SerializedName("LATITUDE")
        private Integer LATITUDE;
        @SerializedName("LONGITUDE")
        private Integer LONGITUDE;
        @SerializedName("SPEED")
        private Integer SPEED;

        public Integer getLATITUDE() {
            return LATITUDE;
        }

        public void setLATITUDE(Integer LATITUDE) {
            this.LATITUDE = LATITUDE;
        }

        public Integer getLONGITUDE() {
            return LONGITUDE;
        }

        public void setLONGITUDE(Integer LONGITUDE) {
            this.LONGITUDE = LONGITUDE;
        }

        public Integer getSPEED() {
            return SPEED;
        }

        public void setSPEED(Integer SPEED) {
            this.SPEED = SPEED;
        }

        public Integer getCOURSE() {
            return COURSE;
        }

        public void setCOURSE(Integer COURSE) {
            this.COURSE = COURSE;
        }

        public BigInteger getEPOCH() {
            return EPOCH;
        }

        public void setEPOCH(BigInteger EPOCH) {
            this.EPOCH = EPOCH;
        }
    }

    /**
     * Mixes Integer and Double fields. The Double ones accept fractional JSON values, while the
     * Integer ones reject them, so changing a field between the two types changes which inputs
     * parse.
     */
    public static class CANBean {

        @SerializedName("BP")
        private Integer BP;

        @SerializedName("BV")
        private Double BV;
        @SerializedName("CARSPEED")
        private Integer CARSPEED;
        @SerializedName("EAFE")
        private Double EAFE;
        @SerializedName("EIFE")
        private Double EIFE;
        @SerializedName("EOL")
        private Double EOL;
        @SerializedName("EPOCH")
        private BigInteger EPOCH;
        @SerializedName("FL1")
        private Double FL1;
        @SerializedName("FL2")
        private Double FL2;
        @SerializedName("OT")
        private Integer OT;
        @SerializedName("RPM")
        private Integer RPM;
        @SerializedName("RSLS")
        private Integer RSLS;
        @SerializedName("SWS")
        private Integer SWS;
        @SerializedName("TM")
        private Integer TM;
        @SerializedName("TP")
        private Integer TP;
        @SerializedName("WT")
        private Integer WT;
        /**
         * brakeSW and powerInput use camelCase keys while the rest of this bean uses upper case.
         * Because Gson matches keys case-sensitively, an upper-case BRAKESW in the JSON would be
         * ignored.
         */
        @SerializedName("brakeSW")
        private Integer brakeSW;
        @SerializedName("powerInput")
        private Double powerInput;


        public Integer getRSLS() {
            return RSLS;
        }

        public void setRSLS(Integer RSLS) {
            this.RSLS = RSLS;
        }

        public Double getEOL() {
            return EOL;
        }

        public void setEOL(Double EOL) {
            this.EOL = EOL;
        }

        public Double getEIFE() {
            return EIFE;
        }

        public void setEIFE(Double EIFE) {
            this.EIFE = EIFE;
        }

        public Double getEAFE() {
            return EAFE;
        }

        public void setEAFE(Double EAFE) {
            this.EAFE = EAFE;
        }

        public Double getFL1() {
            return FL1;
        }

        public void setFL1(Double FL1) {
            this.FL1 = FL1;
        }

        public Double getFL2() {
            return FL2;
        }

        public void setFL2(Double FL2) {
            this.FL2 = FL2;
        }

        public Integer getRPM() {
            return RPM;
        }

        public void setRPM(Integer RPM) {
            this.RPM = RPM;
        }

        public Integer getCARSPEED() {
            return CARSPEED;
        }

        public void setCARSPEED(Integer CARSPEED) {
            this.CARSPEED = CARSPEED;
        }

        public Integer getOT() {
            return OT;
        }

        public void setOT(Integer OT) {
            this.OT = OT;
        }

        public Integer getWT() {
            return WT;
        }

        public void setWT(Integer WT) {
            this.WT = WT;
        }

        public Integer getSWS() {
            return SWS;
        }

        public void setSWS(Integer SWS) {
            this.SWS = SWS;
        }

        public Integer getTP() {
            return TP;
        }

        public void setTP(Integer TP) {
            this.TP = TP;
        }

        public Integer getBP() {
            return BP;
        }

        public void setBP(Integer BP) {
            this.BP = BP;
        }

        public Double getBV() {
            return BV;
        }

        public void setBV(Double BV) {
            this.BV = BV;
        }

        public Integer getTM() {
            return TM;
        }

        public void setTM(Integer TM) {
            this.TM = TM;
        }

        public BigInteger getEPOCH() {
            return EPOCH;
        }

        public void setEPOCH(BigInteger EPOCH) {
            this.EPOCH = EPOCH;
        }

        /**
         * Accessor capitalisation has no effect on the JSON, since Gson reads and writes the field
         * directly rather than calling getters.
         */
        public Integer getBrakeSW() {
            return brakeSW;
        }

        public void setBrakeSW(Integer brakeSW) {
            this.brakeSW = brakeSW;
        }

        public Double getPowerInput() {
            return powerInput;
        }

        public void setPowerInput(Double powerInput) {
            this.powerInput = powerInput;
        }
    }

    /**
     * Unlike the other array element beans, this one has no EPOCH field. Gson skips unknown keys
     * by default, so a timestamp sent inside a G_SENSOR element is silently dropped.
     */
    public static class GSENSORBean {

        @SerializedName("X")
        private Integer X;
        @SerializedName("Y")
        private Integer Y;
        @SerializedName("Z")
        private Integer Z;

        public Integer getX() {
            return X;
        }

        public void setX(Integer X) {
            this.X = X;
        }

        public Integer getY() {
            return Y;
        }

        public void setY(Integer Y) {
            this.Y = Y;
        }

        public Integer getZ() {
            return Z;
        }

        public void setZ(Integer Z) {
            this.Z = Z;
        }
    }

    /**
     * EPOCH here is an Integer rather than a BigInteger as in the other beans, so it holds values
     * only up to 2147483647. A larger JSON number makes Gson throw a JsonSyntaxException instead
     * of storing it.
     */
    public static class AutoPilotBean {

        @SerializedName("EPOCH")
        private Integer EPOCH;
        @SerializedName("Status")
        private Integer Status;
        @SerializedName("VA")
        private Integer VA;
        @SerializedName("curA")
        private Integer curA;

        public Integer getEPOCH() {
            return EPOCH;
        }

        public void setEPOCH(Integer EPOCH) {
            this.EPOCH = EPOCH;
        }

        public Integer getStatus() {
            return Status;
        }

        public void setStatus(Integer Status) {
            this.Status = Status;
        }

        public Integer getCurA() {
            return curA;
        }

        public void setCurA(Integer curA) {
            this.curA = curA;
        }

        public Integer getVA() {
            return VA;
        }

        public void setVA(Integer VA) {
            this.VA = VA;
        }
    }

    /**
     * Java names here are lower camelCase and differ from the keys, for example avgTemperature
     * maps to T_AVG. As elsewhere, only the annotations decide what Gson reads and writes.
     */
    public static class BMSBean {

        @SerializedName("T_AVG")
        private Integer avgTemperature;
        @SerializedName("CIDR")
        private String cidr;
        @SerializedName("CompressCount")
        private Integer compressCount;
        /**
         * A separate field set on its own. Nothing here derives it from compressCount or checks
         * the two against each other.
         */
        @SerializedName("CompressCountSUM")
        private Integer compressCountSum;
        @SerializedName("EPOCH")
        private BigInteger epoch;
        @SerializedName("FW_VER")
        private String fwVer;
        /**
         * A primitive float, unlike the boxed fields. A missing key leaves 0.0 rather than null,
         * and Gson always writes it out, as 0.0 when never set, because a primitive cannot be
         * null.
         */
        @SerializedName("IB")
        private float ib;
        @SerializedName("SOC")
        private Integer soc;
        @SerializedName("SOH")
        private Integer soh;
        @SerializedName("VB")
        private float vb;

        public void setEpoch(BigInteger epoch) {
            this.epoch = epoch;
        }

        public void setFwVer(String fwVer) {
            this.fwVer = fwVer;
        }

        /**
         * Takes a boxed Float and unboxes it into the primitive field, so passing null throws a
         * NullPointerException. setIb below has the same precondition.
         */
        public void setVb(Float vb) {
            this.vb = vb;
        }

        public void setIb(Float ib) {
            this.ib = ib;
        }

        public void setCidr(String cidr) {
            this.cidr = cidr;
        }

        public void setSoc(Integer soc) {
            this.soc = soc;
        }

        public void setAvgTemperature(Integer avgTemperature) {
            this.avgTemperature = avgTemperature;
        }

        public void setCompressCount(Integer compressCount) {
            this.compressCount = compressCount;
        }

        public void setCompressCountSum(Integer compressCountSum) {
            this.compressCountSum = compressCountSum;
        }

        public void setSoh(Integer soh) {
            this.soh = soh;
        }

        public BigInteger getEpoch() {
            return epoch;
        }

        public String getFwVer() {
            return fwVer;
        }

        /**
         * Returns the primitive value, so a caller cannot tell a key that was absent from one sent
         * as 0.
         */
        public float getVb() {
            return vb;
        }

        public float getIb() {
            return ib;
        }

        public String getCidr() {
            return cidr;
        }

        public Integer getSoc() {
            return soc;
        }

        public Integer getAvgTemperature() {
            return avgTemperature;
        }

        public Integer getCompressCount() {
            return compressCount;
        }

        public Integer getCompressCountSum() {
            return compressCountSum;
        }

        public Integer getSoh() {
            return soh;
        }
    }

    /**
     * Same field-annotation pattern with its own keys. EPOCH is a BigInteger, the Double fields
     * accept fractional values, and the Integer ones, odometer included, accept only whole numbers
     * within int range.
     */
    public static class OBD2Bean {

        @SerializedName("EPOCH")
        private BigInteger epoch;
        @SerializedName("EngineCoolantTemp")
        private Integer engineCoolantTemp;
        @SerializedName("EngineRPM")
        private Integer engineRPM;
        @SerializedName("MassAirFlowPressureSensor")
        private Double massAirFlowPressureSensor;
        @SerializedName("Odometer")
        private Integer odometer;
        @SerializedName("OxygenSensor")
        private Double oxygenSensor;
        @SerializedName("ShortTermFuelTrim")
        private Double shortTermFuelTrim;
        @SerializedName("VehicleSpeed")
        private Integer vehicleSpeed;

        /**
         * Every accessor in this bean is a plain field read or write, so values pass through
         * unchanged in both directions.
         */
        public BigInteger getEpoch() {
            return epoch;
        }

        public void setEpoch(BigInteger epoch) {
            this.epoch = epoch;
        }

        public Integer getEngineCoolantTemp() {
            return engineCoolantTemp;
        }

        public void setEngineCoolantTemp(Integer engineCoolantTemp) {
            this.engineCoolantTemp = engineCoolantTemp;
        }

        public Integer getEngineRPM() {
            return engineRPM;
        }

        public void setEngineRPM(Integer engineRPM) {
            this.engineRPM = engineRPM;
        }

        public Integer getVehicleSpeed() {
            return vehicleSpeed;
        }

        public void setVehicleSpeed(Integer vehicleSpeed) {
            this.vehicleSpeed = vehicleSpeed;
        }

        public Double getOxygenSensor() {
            return oxygenSensor;
        }

        public void setOxygenSensor(Double oxygenSensor) {
            this.oxygenSensor = oxygenSensor;
        }

        public Double getShortTermFuelTrim() {
            return shortTermFuelTrim;
        }

        public void setShortTermFuelTrim(Double shortTermFuelTrim) {
            this.shortTermFuelTrim = shortTermFuelTrim;
        }

        public Double getMassAirFlowPressureSensor() {
            return massAirFlowPressureSensor;
        }

        public void setMassAirFlowPressureSensor(Double massAirFlowPressureSensor) {
            this.massAirFlowPressureSensor = massAirFlowPressureSensor;
        }

        public Integer getOdometer() {
            return odometer;
        }

        public void setOdometer(Integer odometer) {
            this.odometer = odometer;
        }

    }
}
