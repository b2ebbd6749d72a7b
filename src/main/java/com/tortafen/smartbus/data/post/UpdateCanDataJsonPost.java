/*
 * Holds one device upload as a tree of plain beans that Gson converts to and from JSON. The
 * `@SerializedName` keys, not the Java field names, fix the wire format, so fields can be renamed
 * freely but a key cannot. The outer object carries the device id, a type code and a timestamp.
 * Below it sit two single nested objects, `TPMS` and `FlowPeople`, and five arrays of readings. No
 * method checks or derives anything: each getter returns its field and each setter stores its
 * argument, so every value is exactly what was parsed or set.
 */
package com.tortafen.smartbus.data.post;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

/**
 * Gson fills these fields by reflection, not through the setters. A key absent from the JSON
 * therefore leaves its boxed field null rather than calling a setter with null.
 */
public class UpdateCanDataJsonPost {

    /**
     * The JSON key is `DATA_TYPE` with an underscore while the field is `DATATYPE`. Lookups by the
     * Java name in raw JSON will miss it.
     */
    @SerializedName("DATA_TYPE")
    private Integer DATATYPE;
    @SerializedName("DEVICEID")
    private String DEVICEID;
    /**
     * Gson reads a BigInteger from the token's text, so both `1700000000` and `"1700000000"`
     * parse. A fractional value such as `1.5` fails with a JsonSyntaxException, and a JSON null
     * leaves the field null.
     */
    @SerializedName("EPOCH")
    private BigInteger EPOCH;
    /**
     * `TPMS` is a single object, unlike the list sections below it. A JSON array under this key
     * fails to parse, and so does an object sent under a list key.
     */
    @SerializedName("TPMS")
    private TPMSBean TPMS;
    /**
     * For every list section, an absent key gives null while `"GPS": []` gives an empty list.
     * Callers that iterate must handle both. Gson keeps array order, so element 0 is the first
     * entry in the JSON.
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
    /**
     * `FlowPeople` is a single object like `TPMS`, not a list, so the JSON must hold an object
     * here.
     */
    @SerializedName("FlowPeople")
    private FlowPeopleBean FlowPeople;

    public Integer getDATATYPE() {
        return DATATYPE;
    }

    public void setDATATYPE(Integer DATATYPE) {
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
     * Returns the held list itself, not a copy. Adding to or clearing the result changes this
     * payload and anything that later serialises it. The same holds for every list getter in this
     * class.
     */
    public List<GPSBean> getGPS() {
        return GPS;
    }

    /**
     * Stores the caller's list by reference. Later changes the caller makes to that list show up
     * here.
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

    public FlowPeopleBean getFlowPeople() {
        return FlowPeople;
    }

    /**
     * The parameter differs from the field only in case. An unqualified assignment therefore
     * reaches the field, as in `setType` and `setState` below.
     */
    public void setFlowPeople(FlowPeopleBean flowPeople) {
        FlowPeople = flowPeople;
    }

    /**
     * Carries its own `EPOCH`, read independently of the outer one. Nothing here requires the two
     * values to match.
     */
    public static class TPMSBean {
        @SerializedName("EPOCH")
        private BigInteger EPOCH;
        /**
         * The keys keep their underscores (`Trail_No`, `Trail_LICSNO`, `TT_Data`) while the fields
         * drop them. JSON keys are case- and character-exact.
         */
        @SerializedName("Trail_No")
        private String TrailNo;
        @SerializedName("Trail_LICSNO")
        private String TrailLICSNO;
        /**
         * Each element of `TT_Data` is one reading held in a `TTDataBean`. An absent key gives
         * null, not an empty list.
         */
        @SerializedName("TT_Data")
        private List<TTDataBean> TTData;

        public String getTrailNo() {
            return TrailNo;
        }

        public void setTrailNo(String trailNo) {
            TrailNo = trailNo;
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
         * `ID`, `Temperature` and `Pressure` are Integer, so they take only integral JSON values.
         * `Type` and `State` are strings kept exactly as sent, with no parsing or validation.
         */
        public static class TTDataBean {
            @SerializedName("ID")
            private Integer ID;
            /**
             * Gson's int reading accepts `25.0` as 25 because it equals a whole number, but it
             * rejects `25.5` with a JsonSyntaxException. A value above 2147483647 also fails.
             */
            @SerializedName("Temperature")
            private Integer Temperature;
            @SerializedName("Pressure")
            private Integer Pressure;
            @SerializedName("Type")
            private String Type;
            @SerializedName("State")
            private String State;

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

            public void setType(String type) {
                Type = type;
            }

            public String getState() {
                return State;
            }

            public void setState(String state) {
                State = state;
            }
        }
    }
    
    /**
     * All four position and motion fields are Integer, so only whole numbers parse. A JSON value
     * such as `25.03` under `LATITUDE` fails with a JsonSyntaxException instead of being rounded.
     */
    public static class GPSBean {
        @SerializedName("LATITUDE")
        private Integer LATITUDE;
        @SerializedName("LONGITUDE")
        private Integer LONGITUDE;
        @SerializedName("SPEED")
        private Integer SPEED;
        @SerializedName("COURSE")
        private Integer COURSE;
        /**
         * Each GPS entry carries its own timestamp, separate from the outer `EPOCH`, so the list
         * need not share one time.
         */
        @SerializedName("EPOCH")
        private BigInteger EPOCH;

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
     * Integer and Double fields are mixed. `BV`, `powerInput`, `EOL`, `EIFE`, `EAFE`, `FL1` and
     * `FL2` accept fractional JSON numbers. The Integer fields accept only values equal to a whole
     * number, so `RPM: 800.0` parses but `800.5` does not.
     */
    public static class CANBean {
        @SerializedName("RPM")
        private Integer RPM;
        @SerializedName("CARSPEED")
        private Integer CARSPEED;
        @SerializedName("OT")
        private Integer OT;
        @SerializedName("WT")
        private Integer WT;
        @SerializedName("SWS")
        private Integer SWS;
        @SerializedName("TP")
        private Integer TP;
        @SerializedName("BP")
        private Integer BP;
        /**
         * This field is a Double, so a sent value such as `12.6` is kept as sent, unlike the
         * Integer fields around it.
         */
        @SerializedName("BV")
        private Double BV;
        @SerializedName("TM")
        private Integer TM;
        @SerializedName("EPOCH")
        private BigInteger EPOCH;
        /**
         * `brakeSW` and `powerInput` use mixed-case keys, unlike the upper-case keys around them.
         * Gson matches keys exactly, so `BRAKESW` would leave this field null.
         */
        @SerializedName("brakeSW")
        private Integer brakeSW;
        @SerializedName("powerInput")
        private Double powerInput;
        @SerializedName("RSLS")
        private Integer RSLS;
        @SerializedName("EOL")
        private Double EOL;
        @SerializedName("EIFE")
        private Double EIFE;
        @SerializedName("EAFE")
        private Double EAFE;
        @SerializedName("FL1")
        private Double FL1;
        @SerializedName("FL2")
        private Double FL2;

        /**
         * The getters follow a different order from the field declarations. Order has no effect on
         * mapping, which goes by the annotated key alone.
         */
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
     * Entries carry no timestamp of their own. An entry's only ordering is its index in the list,
     * which matches the JSON array order.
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
     * `EPOCH` here is Integer, not BigInteger as in the other sections. A value above 2147483647
     * fails to parse with a JsonSyntaxException rather than being widened.
     */
    public static class AutoPilotBean {
        @SerializedName("EPOCH")
        private Integer EPOCH;
        @SerializedName("Status")
        private Integer Status;
        @SerializedName("curA")
        private Integer curA;
        @SerializedName("VA")
        private Integer VA;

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
     * Field names are camelCase while keys stay upper-case, for example `T_AVG` maps to
     * `avgTemperature` and `CompressCountSUM` maps to `compressCountSum`. `vb` and `ib` are
     * primitive floats, while the other numeric fields are boxed.
     */
    public static class BMSBean {
        @SerializedName("EPOCH")
        private BigInteger epoch;
        @SerializedName("FW_VER")
        private String fwVer;
        /**
         * As a primitive float, this field starts at 0.0f and stays there when the key is absent
         * or null, because Gson skips assigning null to primitives. A missing reading and a real
         * zero therefore look the same, and serialisation always writes a value.
         */
        @SerializedName("VB")
        private float vb;
        @SerializedName("IB")
        private float ib;
        @SerializedName("CIDR")
        private String cidr;
        @SerializedName("SOC")
        private Integer soc;
        @SerializedName("T_AVG")
        private Integer avgTemperature;
        @SerializedName("CompressCount")
        private Integer compressCount;
        @SerializedName("CompressCountSUM")
        private Integer compressCountSum;
        @SerializedName("SOH")
        private Integer soh;

        public void setEpoch(BigInteger epoch) {
            this.epoch = epoch;
        }

        public void setFwVer(String fwVer) {
            this.fwVer = fwVer;
        }

        /**
         * The boxed parameter is unboxed on assignment, so passing null throws a
         * NullPointerException. A non-null value is stored as a float, losing any extra precision
         * it carried.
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
         * Returns a primitive, so an unset value comes back as 0.0f rather than null, unlike the
         * boxed getters around it.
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
     * The keys are PascalCase while the fields are camelCase. `EngineRPM` must keep its capitals
     * to match.
     */
    public static class OBD2Bean {
        @SerializedName("EPOCH")
        private BigInteger epoch;
        /**
         * `engineCoolantTemp`, `engineRPM`, `vehicleSpeed` and `odometer` are Integer and take
         * only integral values up to 2147483647. The three Double fields take fractions.
         */
        @SerializedName("EngineCoolantTemp")
        private Integer engineCoolantTemp;
        @SerializedName("EngineRPM")
        private Integer engineRPM;
        @SerializedName("VehicleSpeed")
        private Integer vehicleSpeed;
        @SerializedName("OxygenSensor")
        private Double oxygenSensor;
        @SerializedName("ShortTermFuelTrim")
        private Double shortTermFuelTrim;
        @SerializedName("MassAirFlowPressureSensor")
        private Double massAirFlowPressureSensor;
        @SerializedName("Odometer")
        private Integer odometer;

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

    /**
     * Each count is read as sent. Nothing here ties `remainingPeople` to the four door counts: for
     * example, 3 in and 1 out at the front can arrive alongside any `remainingPeople`.
     */
    public static class FlowPeopleBean {

        @SerializedName("frontIn")
        private Integer frontIn;
        @SerializedName("frontOut")
        private Integer frontOut;
        @SerializedName("backIn")
        private Integer backIn;
        @SerializedName("backOut")
        private Integer backOut;
        @SerializedName("remainingPeople")
        private Integer remainingPeople;
        /**
         * `doorState`, `cameraState`, `shelterState` and `siteName` are free strings. Any value,
         * including an empty string, passes through unchanged, and an absent key leaves null.
         */
        @SerializedName("doorState")
        private String doorState;
        @SerializedName("cameraState")
        private String cameraState;
        @SerializedName("shelterState")
        private String shelterState;
        @SerializedName("siteName")
        private String siteName;

        /**
         * Returns the boxed count, which is null when the key was absent. Unboxing it into an int
         * without a check throws a NullPointerException.
         */
        public Integer getFrontIn() {
            return frontIn;
        }

        public void setFrontIn(Integer frontIn) {
            this.frontIn = frontIn;
        }

        public Integer getFrontOut() {
            return frontOut;
        }

        public void setFrontOut(Integer frontOut) {
            this.frontOut = frontOut;
        }

        public Integer getBackIn() {
            return backIn;
        }

        public void setBackIn(Integer backIn) {
            this.backIn = backIn;
        }

        public Integer getBackOut() {
            return backOut;
        }

        public void setBackOut(Integer backOut) {
            this.backOut = backOut;
        }

        public Integer getRemainingPeople() {
            return remainingPeople;
        }

        public void setRemainingPeople(Integer remainingPeople) {
            this.remainingPeople = remainingPeople;
        }

        public String getDoorState() {
            return doorState;
        }

        public void setDoorState(String doorState) {
            this.doorState = doorState;
        }

        public String getCameraState() {
            return cameraState;
        }

        public void setCameraState(String cameraState) {
            this.cameraState = cameraState;
        }

        public String getShelterState() {
            return shelterState;
        }

        public void setShelterState(String shelterState) {
            this.shelterState = shelterState;
        }

        public String getSiteName() {
            return siteName;
        }

        public void setSiteName(String siteName) {
            this.siteName = siteName;
        }
    }
}
