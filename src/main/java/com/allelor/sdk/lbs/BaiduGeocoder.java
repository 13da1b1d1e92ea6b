/*
 * Builds a reverse-geocoding request for a latitude and longitude, fetches it off the main thread
 * and parses the JSONP reply into a GeoInfo holding the location, the formatted address and a list
 * of GeoPoi nearby points. reverse fills the API key, signature and package fields from the
 * manifest and config on first use and reuses them afterwards. ReverseTask carries the URL and
 * listener from reverse to its background fetch, then parses the reply and calls the listener once
 * on the main thread.
 */
package com.allelor.sdk.lbs;

import android.content.Context;
import android.os.AsyncTask;

import com.allelor.sdk.config.BaseSysConfig;
import com.allelor.sdk.net.HttpTool;
import com.allelor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@Description 百度地址坐标转换・经纬度转换服务的接口
 **/

public class BaiduGeocoder {
    /**
     * Read lazily in reverse from the manifest meta-data and kept for later calls on this
     * instance.
     */
    String ak = null;
    String mcode = null;
    String packg = null;

    public void reverse(Context context,double lat, double lon, ResponseListener listener) {
        if (this.ak == null)
            ak = Utils.getMetaValue(context,"com.baidu.lbsapi.API_KEY");
        if (this.mcode == null)
            mcode = Utils.getMetaValue(context,"sha1");
        if (this.packg == null)
            packg = BaseSysConfig.packageName;

        // mcode joins the signature and package name with ";"; callback=renderReverse makes the
        // reply arrive wrapped as renderReverse(...), which onPostExecute strips; pois=1 asks for
        // nearby points.
        String url = "https://api.map.baidu.com/geocoder/v2/?ak="+ak+"&mcode="+mcode+";"+packg+"&callback=renderReverse&location="+lat+","+lon+"&output=json&pois=1";
        // The two arguments travel as Object varargs, so their order must match the casts at the
        // start of doInBackground.
        new ReverseTask().execute(url,listener);
    }

    public interface ResponseListener {
        void success(GeoInfo info);
    }

    class ReverseTask extends AsyncTask<Object,Object,Object>{
        private String url;
        private ResponseListener listener;
        @Override
        protected Object doInBackground(Object... params) {
            this.url = (String) params[0];
            this.listener = (ResponseListener) params[1];
            // Runs on a worker thread; the raw response string becomes the argument of
            // onPostExecute.
            return HttpTool.doGet(url,null);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            GeoInfo geoInfo = new GeoInfo();

            try {
                // A null response throws here and lands in the catch, so the listener gets null.
                String r = o.toString();
                // strip the JSONP callback wrapper
                r = r.substring(r.indexOf("(") + 1,r.lastIndexOf(")"));

                // For example, renderReverse({"status":0,"result":{...}}) is cut between the first
                // "(" and the last ")" to give the JSON object; with no parentheses substring gets
                // an end of -1, throws, and the result becomes null.
                JSONObject jo = new JSONObject(r);
                JSONObject resultJo = jo.getJSONObject("result");

                JSONObject locationJo = resultJo.getJSONObject("location");
                geoInfo.setLat(locationJo.getDouble("lat"));
                geoInfo.setLng(locationJo.getDouble("lng"));
                geoInfo.setAddr(resultJo.getString("formatted_address"));

                // A missing "pois" array throws, discarding the location and address already set.
                JSONArray poiArray = resultJo.getJSONArray("pois");
                for (int i=0;i<poiArray.length();i++) {
                    JSONObject poi = poiArray.getJSONObject(i);
                    JSONObject point = poi.getJSONObject("point");

                    GeoPoi gp = new GeoPoi();
                    // Each point stores longitude in "x" and latitude in "y", so they are swapped
                    // into lat and lng here.
                    gp.setLat(point.getDouble("y"));
                    gp.setLng(point.getDouble("x"));
                    gp.setAddr(poi.getString("addr"));
                    gp.setName(poi.getString("name"));

                    geoInfo.addPois(gp);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any missing key or wrong type anywhere in the reply drops the whole result,
                // including points parsed so far.
                geoInfo = null;
            }

            // This runs on the main thread and is always reached; a failed request or reply gives
            // the listener null.
            this.listener.success(geoInfo);
        }
    }

    public class GeoInfo {
        private double lat,lng;
        private String addr;

        /**
         * Starts empty so addPois can append without a null check; setPois replaces the list
         * wholesale.
         */
        private List<GeoPoi> pois = new ArrayList<>();

        public List<GeoPoi> getPois() {
            return this.pois;
        }

        public void setPois(List<GeoPoi> pois) {
            this.pois = pois;
        }

        public void addPois(GeoPoi gp) {
            this.pois.add(gp);
        }

        public double getLat() {
            return this.lat;
        }

        public void setLat(double value) {
            this.lat = value;
        }

        public double getLng() {
            return this.lng;
        }

        public void setLng(double value) {
            this.lng = value;
        }

        public String getAddr() {
            return  this.addr;
        }

        public void setAddr(String value) {
            this.addr = value;
        }
    }

    public class GeoPoi {
        private double lat,lng;
        private String addr;
        private String name;

        public double getLat() {
            return this.lat;
        }

        public void setLat(double value) {
            this.lat = value;
        }

        public double getLng() {
            return this.lng;
        }

        public void setLng(double value) {
            this.lng = value;
        }

        public String getAddr() {
            return  this.addr;
        }

        public void setAddr(String value) {
            this.addr = value;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String value) {
            this.name = value;
        }
    }
}
