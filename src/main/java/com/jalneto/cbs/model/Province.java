/*
 * Holds a fixed table of China's province-level regions, each row an Entity whose name, sName and
 * mCity hold the region, its one-character abbreviation and its capital (安徽, 皖, 合肥). LIST is built
 * once when the class loads, by an anonymous ArrayList subclass whose instance initializer adds
 * the rows in order.
 */
package com.jalneto.cbs.model;

import java.util.ArrayList;
import java.util.List;

public class Province {
    /**
     * Mutable holder for one row; its fields are package-visible as well as reachable through the
     * getters and setters.
     */
    public static class Entity {
        String name;
        String sName;
        String mCity;

        public Entity(String name, String sName, String mCity) {
            this.name = name;
            this.sName = sName;
            this.mCity = mCity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getsName() {
            return sName;
        }

        public void setsName(String sName) {
            this.sName = sName;
        }

        public String getmCity() {
            return mCity;
        }

        public void setmCity(String mCity) {
            this.mCity = mCity;
        }
    }

    /**
     * Public, static and not final, so any caller may add, remove or replace rows or reassign the
     * list itself; the first 32 of the 35 rows follow the pinyin order of name, and the last three
     * are appended after.
     */
    public static List<Entity> LIST = new ArrayList<Entity>() {
        {
            // sName is a single character in every row, and mCity equals name in six rows: 北京, 重庆,
            // 上海, 天津, 香港 and 澳门.
            add(new Entity("安徽", "皖", "合肥"));
            add(new Entity("北京", "京", "北京"));
            add(new Entity("重庆", "渝", "重庆"));
            add(new Entity("福建", "闽", "福州"));
            add(new Entity("甘肃", "甘", "兰州"));
            add(new Entity("广东", "粤", "广州"));
            add(new Entity("广西", "桂", "南宁"));
            add(new Entity("贵州", "黔", "贵阳"));
            add(new Entity("海南", "琼", "海口"));
            add(new Entity("河北", "冀", "石家庄"));
            add(new Entity("河南", "豫", "郑州"));
            add(new Entity("黑龙江", "黑", "哈尔滨"));
            add(new Entity("湖北", "鄂", "武汉"));
            add(new Entity("湖南", "湘", "长沙"));
            add(new Entity("吉林", "吉", "长春"));
            add(new Entity("江苏", "苏", "南京"));
            add(new Entity("江西", "赣", "南昌"));
            add(new Entity("辽宁", "辽", "沈阳"));
            add(new Entity("内蒙古", "蒙", "呼和浩特"));
            add(new Entity("宁夏", "宁", "银川"));
            add(new Entity("青海", "青", "西宁"));
            add(new Entity("山东", "鲁", "济南"));
            add(new Entity("山西", "晋", "太原"));
            add(new Entity("陕西", "陕", "西安"));
            add(new Entity("上海", "沪", "上海"));
            add(new Entity("四川", "川", "成都"));
            add(new Entity("台湾", "台", "台北"));
            add(new Entity("天津", "津", "天津"));
            add(new Entity("西藏", "藏", "拉萨"));
            add(new Entity("新疆", "新", "乌鲁木齐"));
            add(new Entity("云南", "滇", "昆明"));
            add(new Entity("浙江", "浙", "杭州"));
            add(new Entity("香港", "港", "香港"));
            add(new Entity("澳门", "澳", "澳门"));
            // Shares sName 台 with the 台湾 row above, so a lookup by sName that stops at the first
            // match returns 台湾; only name or mCity tells the two apart.
            add(new Entity("台湾省", "台", "台北市"));
        }
    };
}
