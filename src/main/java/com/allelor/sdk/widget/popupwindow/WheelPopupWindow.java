/*
 * A full-screen popup with three linked wheels for picking one entity at each level of a
 * three-level tree built from a flat list linked by parent id. createWheelPopupWindow inflates the
 * layout and calls the private constructor, which builds the tree, fills the three backing lists,
 * preselects the first item at each level and wires the wheels. When a wheel stops scrolling,
 * onScrollingFinished refills the lists below it and resets their selections; the submit button
 * passes the three current selections to the onBackListener. show plays enter animations and
 * anchors at the bottom of the activity's decor view, and closeWithAnim dismisses once the exit
 * animation ends.
 */
package com.allelor.sdk.widget.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelor.sdk.R;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.wheel.OnWheelScrollListener;
import com.allelor.sdk.widget.wheel.WheelView;
import com.allelor.sdk.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 滚轮控件
 */
@SuppressLint("ViewConstructor")
public class WheelPopupWindow<T> extends PopupWindow implements OnWheelScrollListener {

    private View content;
    private TextView channelBtn;
    private TextView submitBtn;
    private WheelView provinceWv;
    private WheelView cityWv;
    private WheelView distWv;
    private Context context;
    /**
     * Receives the three selections on submit; may be null, in which case submit only closes.
     */
    private onBackListener<T> listener;
    /**
     * Maps id to entity; it is filled and read only by the constructor, to find each entity's
     * parent.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Entity<T>> map = new HashMap<Integer, WheelPopupWindow.Entity<T>>();
    /**
     * Entities whose parent id was not yet in the map when they were read; these are the top
     * wheel's items.
     */
    private List<Entity<T>> proList = new ArrayList<Entity<T>>();
    /**
     * cityList and distList are cleared and refilled in place, never replaced, because the
     * adapters read these same list objects on every call.
     */
    private List<Entity<T>> cityList = new ArrayList<Entity<T>>();
    private List<Entity<T>> distList = new ArrayList<Entity<T>>();
    /**
     * Current selection per level, handed to the listener on submit; each is null while its level
     * has no items.
     */
    private Entity<T> proEntity;
    private Entity<T> cityEntity;
    private Entity<T> distEntity;
    private View background;
    /**
     * Decor view of the hosting activity, used only as the anchor for showAtLocation.
     */
    private View root;
    private CityAdapter proAdapter;
    private CityAdapter cityAdapter;
    private CityAdapter distAdapter;


    private WheelPopupWindow(Context context, List<Entity<T>> data,
                             View v, Integer width, Integer height, boolean foucs) {
        super(v, width, height, foucs);
        this.context = context;
        setOutsideTouchable(true);
        setFocusable(true);
        content = v.findViewById(R.id.content);
        background = v.findViewById(R.id.background);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        root = ((BaseActivity) context).getWindow().getDecorView();
        // A tap anywhere on the popup's outer view closes it with the exit animation.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWithAnim();
            }
        });
        // Registering even a null listener makes content clickable, so taps inside it are consumed
        // instead of reaching the outer view's close handler.
        content.setOnClickListener(null);
        channelBtn = (TextView) v.findViewById(R.id.channel_btn);
        submitBtn = (TextView) v.findViewById(R.id.submit_btn);
        channelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeWithAnim();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.back(proEntity, cityEntity, distEntity);
                }
                closeWithAnim();
            }
        });
        // Parents must come before their children in data: for (1,0,A), (2,1,B), (3,2,C), B
        // becomes a child of A and C a child of B, but if B came before A, B would be treated as
        // top level. A repeated id replaces the earlier entity in the map, while the earlier one
        // stays in its list.
        for (Entity<T> e : data) {
            map.put(e.getId(), e);
            Entity<T> pE = map.get(e.getpId());
            if (pE != null) {
                pE.addChiled(e);
            } else {
                proList.add(e);
            }
        }
        // Preselect the first entity at each level and load the child lists for that path; with
        // empty data all lists stay empty and all selections stay null.
        if (proList.size() > 0) {
            proEntity = proList.get(0);
            cityList.addAll(proList.get(0).getChileds());
        }
        if (cityList.size() > 0) {
            cityEntity = cityList.get(0);
            distList.addAll(cityList.get(0).getChileds());
        }
        if (distList.size() > 0) {
            distEntity = distList.get(0);
        }
        provinceWv = (WheelView) v.findViewById(R.id.province_wv);
        cityWv = (WheelView) v.findViewById(R.id.city_wv);
        distWv = (WheelView) v.findViewById(R.id.dist_wv);
        provinceWv.setVisibleItems(5);
        provinceWv.setWheelBackground(R.drawable.wheel_bg_holo);
        provinceWv.setWheelForeground(R.drawable.wheel_val_holo);
        provinceWv.setShadowColor(0xffffffff, 0xaaffffff, 0x00ffffff);
        provinceWv.setCurrentItem(0);

        cityWv.setVisibleItems(5);
        cityWv.setWheelBackground(R.drawable.wheel_bg_holo);
        cityWv.setWheelForeground(R.drawable.wheel_val_holo);
        cityWv.setShadowColor(0xffffffff, 0xaaffffff, 0x00ffffff);
        cityWv.setCurrentItem(0);

        distWv.setVisibleItems(5);
        distWv.setWheelBackground(R.drawable.wheel_bg_holo);
        distWv.setWheelForeground(R.drawable.wheel_val_holo);
        distWv.setShadowColor(0xffffffff, 0xaaffffff, 0x00ffffff);
        distWv.setCurrentItem(0);

        // The type code picks the list: 2 is the middle level, 3 the bottom level, and any other
        // value the top level.
        proAdapter = new CityAdapter(context, 1);
        cityAdapter = new CityAdapter(context, 2);
        distAdapter = new CityAdapter(context, 3);
        provinceWv.setViewAdapter(proAdapter);
        cityWv.setViewAdapter(cityAdapter);
        distWv.setViewAdapter(distAdapter);

        // One listener serves all three wheels; onScrollingFinished tells them apart by reference.
        provinceWv.addScrollingListener(this);
        cityWv.addScrollingListener(this);
        distWv.addScrollingListener(this);
    }

    /**
     * Reads the outer class's lists on every call, so refilling a list and invalidating its wheel
     * is enough to refresh it.
     */
    private class CityAdapter extends AbstractWheelTextAdapter {

        int type;

        protected CityAdapter(Context context, int type) {
            // No text view id is given here; setItemTextResource then points item text at
            // R.id.city_name inside R.layout.wheel_item.
            super(context, R.layout.wheel_item, 0);
            this.type = type;
            setItemTextResource(R.id.city_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return type == 2 ? cityList.size() : (type == 3 ? distList.size() : proList.size());
        }

        @Override
        protected CharSequence getItemText(int index) {
            return type == 2 ? cityList.get(index).getName() : (type == 3 ? distList.get(index).getName() : proList.get(index).getName());
        }
    }

    /**
     * 数据实体类
     */
    public static class Entity<T> {

        /**
         * pId holds the id of the parent entity; it only links to a parent if that id appeared
         * earlier in the constructor's input.
         */
        private int id;
        private int pId;
        private String name;
        private T data;
        /**
         * Filled by the popup constructor through addChiled; getChileds returns this same list, so
         * callers that change it change the tree.
         */
        private List<Entity<T>> chileds = new ArrayList<Entity<T>>();

        public Entity(int id, int pId, String name, T data) {
            this.id = id;
            this.pId = pId;
            this.name = name;
            this.data = data;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getpId() {
            return pId;
        }

        public void setpId(int pId) {
            this.pId = pId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public List<Entity<T>> getChileds() {
            return chileds;
        }

        public void setChileds(List<Entity<T>> chileds) {
            this.chileds = chileds;
        }

        public void addChiled(Entity<T> e) {
            chileds.add(e);
        }
    }

    /**
     * 创建并返回滚轮控件Pop
     */
    public static <T> WheelPopupWindow<T> createWheelPopupWindow(Context context, List<Entity<T>> data) {
        // The context must be an Activity; both dimensions fill the parent, so the popup covers
        // the whole window.
        LayoutInflater inflate = ((Activity) context).getLayoutInflater();
        View popWindowView = inflate.inflate(R.layout.wheel_layout, null);
        return new WheelPopupWindow<T>(context, data, popWindowView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    /**
     * Each level updates only itself and the levels below it. For example, when the top wheel
     * settles on index 2, cityList becomes the children of proList[2], the middle wheel goes back
     * to 0, cityEntity becomes its first child or null, and distList and distEntity follow from
     * that entity in the same way.
     */
    @Override
    public void onScrollingFinished(WheelView wheel) {

        if (wheel == provinceWv) {
            // Skips the update if the wheel's index is outside the current list, such as when the
            // list is empty.
            if (provinceWv.getCurrentItem() < proList.size()) {
                proEntity = proList.get(provinceWv.getCurrentItem());
                cityList.clear();
                cityList.addAll(proList.get(provinceWv.getCurrentItem()).getChileds());
                // The index is reset before invalidating, so the wheel never points past the end
                // of the shorter list that replaced the old one.
                cityWv.setCurrentItem(0);
                cityWv.invalidateWheel(true);

                distList.clear();
                if (cityList.size() > 0) {
                    cityEntity = cityList.get(0);
                    distList.addAll(cityEntity.getChileds());
                } else {
                    cityEntity = null;
                }
                distWv.setCurrentItem(0);
                distWv.invalidateWheel(true);
                if (distList.size() > 0) {
                    distEntity = distList.get(0);
                } else {
                    distEntity = null;
                }
            }

        } else if (wheel == cityWv) {
            if (cityWv.getCurrentItem() < cityList.size()) {
                cityEntity = cityList.get(cityWv.getCurrentItem());
                distList.clear();
                distList.addAll(cityEntity.getChileds());
                distWv.setCurrentItem(0);
                distWv.invalidateWheel(true);
                if (distList.size() > 0) {
                    distEntity = distList.get(0);
                } else {
                    distEntity = null;
                }
            }
        } else if (wheel == distWv) {
            // The bottom level has nothing below it, so only its selection changes.
            if (distWv.getCurrentItem() < distList.size()) {
                distEntity = distList.get(distWv.getCurrentItem());
            }
        }
    }

    public void close() {
        // Dismisses after a default delay of 500 ms, without animation.
        close(500);
    }

    public void close(int delay) {
        // The check happens only at call time, and the delayed dismiss runs on a Handler bound to
        // the calling thread's Looper.
        if (this.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WheelPopupWindow.this.dismiss();
                }
            }, delay);
        }
    }

    public void closeWithAnim() {
        // Both exit animations start together, but the popup is dismissed only when the content
        // animation ends.
        if (this.isShowing()) {
            Animation aalpha = AnimationUtils
                    .loadAnimation(context, R.anim.photo_alipha_exit);
            background.startAnimation(aalpha);
            Animation aset = AnimationUtils
                    .loadAnimation(context, R.anim.photo_exit);
            content.startAnimation(aset);
            aset.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    WheelPopupWindow.this.dismiss();
                }
            });
        }
    }

    public void show() {
        // Enter animations start on the content and the background, and the popup is then shown at
        // the bottom of the decor view with no offset.
        if (root != null) {
            Animation aset = AnimationUtils.loadAnimation(context, R.anim.photo_enter);
            content.startAnimation(aset);
            Animation aalpha = AnimationUtils
                    .loadAnimation(context, R.anim.photo_alipha_enter);
            background.startAnimation(aalpha);
            showAtLocation(root, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes submit only close the popup.
     */
    public void setOnBackListner(onBackListener<T> listener) {
        this.listener = listener;
    }

    public interface onBackListener<T> {
        /**
         * Receives the selections current at submit; a level with no items arrives as null, and
         * every level below it is null as well.
         */
        void back(Entity<T> province, Entity<T> city, Entity<T> district);
    }
}
