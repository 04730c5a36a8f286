package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

/**
 * Reply of the traffic-violation API's city list (/wz/citys): provinces by province code, each
 * with the cities where a query can be made and which vehicle numbers a query there needs.
 */
public class JuheCitys {
    private String resultcode;
    private String reason;
    private int error_code;
    private Map<String, Province> result;

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public Map<String, Province> getResult() {
        return result;
    }

    public void setResult(Map<String, Province> result) {
        this.result = result;
    }

    public static class Province {
        private String province;
        private String province_code;
        private List<City> citys;

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getProvince_code() {
            return province_code;
        }

        public void setProvince_code(String province_code) {
            this.province_code = province_code;
        }

        public List<City> getCitys() {
            return citys;
        }

        public void setCitys(List<City> citys) {
            this.citys = citys;
        }
    }

    /**
     * engine and class are "1" when a query in this city needs the engine number or the frame
     * number; engineno and classno give how many of their last characters (0 for all).
     */
    public static class City implements Parcelable {
        private String city_name;
        private String city_code;
        private String abbr;
        private String engine;
        private String engineno;
        @JSONField(name = "class")
        private String clazz;
        private String classno;

        public City() {
        }

        protected City(Parcel in) {
            city_name = in.readString();
            city_code = in.readString();
            abbr = in.readString();
            engine = in.readString();
            engineno = in.readString();
            clazz = in.readString();
            classno = in.readString();
        }

        public static final Creator<City> CREATOR = new Creator<City>() {
            @Override
            public City createFromParcel(Parcel in) {
                return new City(in);
            }

            @Override
            public City[] newArray(int size) {
                return new City[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(city_name);
            dest.writeString(city_code);
            dest.writeString(abbr);
            dest.writeString(engine);
            dest.writeString(engineno);
            dest.writeString(clazz);
            dest.writeString(classno);
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getCity_code() {
            return city_code;
        }

        public void setCity_code(String city_code) {
            this.city_code = city_code;
        }

        public String getAbbr() {
            return abbr;
        }

        public void setAbbr(String abbr) {
            this.abbr = abbr;
        }

        public String getEngine() {
            return engine;
        }

        public void setEngine(String engine) {
            this.engine = engine;
        }

        public String getEngineno() {
            return engineno;
        }

        public void setEngineno(String engineno) {
            this.engineno = engineno;
        }

        @JSONField(name = "class")
        public String getClazz() {
            return clazz;
        }

        @JSONField(name = "class")
        public void setClazz(String clazz) {
            this.clazz = clazz;
        }

        public String getClassno() {
            return classno;
        }

        public void setClassno(String classno) {
            this.classno = classno;
        }
    }
}
