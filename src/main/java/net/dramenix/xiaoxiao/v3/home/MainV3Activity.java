/*
 * Shows a home screen with an ad carousel, four fixed service slots and a two-column grid of
 * recommended services, all filled from one JSON object. onCreate binds the views and gives the
 * pager and the grid adapters that read the list fields directly. Later updates clear and refill
 * these same lists rather than replacing them, so reassigning a field would cut an adapter off
 * from new data. onResume and a long press on the title start a request through HomePageV3Request.
 * loadDataV3CallBack rebuilds the lists from the object and then refreshes the carousel, the slots
 * and the grid, loading every image by url with Picasso.
 */
package net.dramenix.xiaoxiao.v3.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.external.CirclePageIndicator;
import net.dramenix.xiaoxiao.ui.my.HomePageV3Request;
import net.dramenix.xiaoxiao.v3.zhao.ZhaoActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainV3Activity extends AppCompatActivity {

    /**
     * A long press on this title reloads the data, the same as a resume.
     */
    TextView homePageV3Title;

    /**
     * The four slots are filled in this order from the "siv3" list by loadServiceItemV3s.
     */
    LinearLayout serviceItem0;
    LinearLayout serviceItem1;
    LinearLayout serviceItem2;
    LinearLayout serviceItem3;

    ViewPager viewPager;
    CirclePageIndicator circlePageIndicator;

    RecyclerView recyclerView;

    /**
     * Read directly by HomePageV3AdPagerAdapter, so it is cleared and refilled in place, never
     * reassigned.
     */
    List<Ad> adList = new ArrayList<>();
    List<ServiceItemV3> serviceItemV3s = new ArrayList<>();
    /**
     * This same instance is handed to HomePageV3ServiceRecommendAdapter in onCreate, so it must be
     * changed in place for the grid to see updates.
     */
    List<ServiceRecommendV3Dto> serviceRecommendV3s = new ArrayList<>();

    /**
     * Starting from another activity needs only that activity as context; no extras are passed.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, MainV3Activity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_v3);

        homePageV3Title = findViewById(R.id.home_page_v3_title);
        homePageV3Title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                loadData();
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });

        serviceItem0 = findViewById(R.id.service_item_0);
        serviceItem1 = findViewById(R.id.service_item_1);
        serviceItem2 = findViewById(R.id.service_item_2);
        serviceItem3 = findViewById(R.id.service_item_3);
        // Only the first slot gets a click listener; the other three do nothing when tapped.
        serviceItem0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ZhaoActivity.startActivity(MainV3Activity.this);
            }
        });

        viewPager = findViewById(R.id.home_page_v3_view_pager);
        // The ad list is empty at this point, so the pager has zero pages until the first answer
        // arrives.
        viewPager.setAdapter(new HomePageV3AdPagerAdapter());

        circlePageIndicator = findViewById(R.id.home_page_v3_page_indicator);
        // The indicator follows this pager, so its dots track the ad count after each refresh.
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setCentered(true);

        recyclerView = findViewById(R.id.home_page_v3_scroll);
        recyclerView.setAdapter(new HomePageV3ServiceRecommendAdapter(serviceRecommendV3s));
        // Two columns, so recommendations fill the grid left to right in rows of two.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the screen
        // refreshes each time it returns to the foreground.
        loadData();
    }

    private void loadData() {
        // The activity itself is passed so the request can reach it; loadDataV3CallBack is the
        // public entry that applies an answer.
        HomePageV3Request.doRequest(this);
    }

    /**
     * Each of "ads", "siv3" and "srv3" replaces its list only when the key is present; an absent
     * key keeps the previous contents. A JSONException inside a loop leaves that list partly
     * filled, and the views are refreshed all the same.
     */
    public void loadDataV3CallBack(JSONObject object) {

        try {
            if (object.has("ads")) {
                JSONArray jsonArray = object.getJSONArray("ads");
                adList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A missing "url" or "name" throws here, and the jump to the catch also skips
                    // the "siv3" and "srv3" blocks, so those lists keep their earlier contents.
                    String url = jsonArray.getJSONObject(i).getString("url");
                    String name = jsonArray.getJSONObject(i).getString("name");
                    adList.add(new Ad(url, name));
                }
            }

            if (object.has("siv3")) {
                JSONArray jsonArray = object.getJSONArray("siv3");
                serviceItemV3s.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String imageUrl = jsonArray.getJSONObject(i).getString("imageUrl");
                    String name = jsonArray.getJSONObject(i).getString("name");
                    serviceItemV3s.add(new ServiceItemV3(imageUrl, name));
                }
            }

            if (object.has("srv3")) {
                JSONArray jsonArray = object.getJSONArray("srv3");
                serviceRecommendV3s.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String imageUrl = jsonArray.getJSONObject(i).getString("imageUrl");
                    String name = jsonArray.getJSONObject(i).getString("name");
                    String content = jsonArray.getJSONObject(i).getString("content");
                    String price = jsonArray.getJSONObject(i).getString("price");
                    // The constructor takes name first and imageUrl second, unlike the order the
                    // fields are read from JSON.
                    serviceRecommendV3s.add(new ServiceRecommendV3Dto(name, imageUrl, content, price));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Views refresh after the lists are rebuilt, or stopped part-way, since the adapters
            // must hear of every change to the lists they read.
            loadAdList(adList);
            loadServiceItemV3s(serviceItemV3s);
            loadServiceRecommendV3s(serviceRecommendV3s);
        }
    }

    /**
     * The adapter reads adList itself; the notify, together with POSITION_NONE in the adapter,
     * makes the pager rebuild every page.
     */
    private void loadAdList(final List<Ad> adList) {
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    private void loadServiceItemV3s(final List<ServiceItemV3> serviceItemV3s) {
        // Slots are matched to items by index, item 0 to serviceItem0 and so on.
        List<LinearLayout> serviceItemLayouts = Arrays.asList(serviceItem0, serviceItem1, serviceItem2, serviceItem3);

        // only as many items as there are layout slots can be shown
        for (int i = 0; i < serviceItemV3s.size() && i < serviceItemLayouts.size(); i++) {
            // For example, six items fill all four slots and the last two are dropped; two items
            // fill slots 0 and 1 and leave slots 2 and 3 as they were.
            ServiceItemV3 serviceItemV3 = serviceItemV3s.get(i);
            loadItemTarget(serviceItemV3, serviceItemLayouts.get(i));
        }
    }

    /**
     * The image is always requested, but the text is set only when the name is not blank, so a
     * blank name keeps the slot's earlier text.
     */
    private static void loadItemTarget(final ServiceItemV3 serviceItemV3, final LinearLayout serviceItemLayout) {
        ImageView imageView = serviceItemLayout.findViewById(R.id.service_item_image);
        TextView textView = serviceItemLayout.findViewById(R.id.service_item_text);
        Picasso.get().load(serviceItemV3.imageUrl).into(imageView);
        if (textView != null && StringUtils.isNotBlank(serviceItemV3.name)) {
            textView.setText(serviceItemV3.name);
        }
    }

    /**
     * The grid adapter holds this same list, so one notify is enough to show the refilled
     * contents.
     */
    private void loadServiceRecommendV3s(final List<ServiceRecommendV3Dto> serviceRecommendV3s) {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Plain holder for one "siv3" entry, used only to fill a service slot.
     */
    static class ServiceItemV3 {
        String imageUrl;
        String name;

        ServiceItemV3(final String imageUrl, final String name) {
            this.imageUrl = imageUrl;
            this.name = name;
        }
    }

    /**
     * Plain holder for one "srv3" entry, bound field by field into a grid cell.
     */
    static class ServiceRecommendV3Dto {
        String name;
        String imageUrl;
        String content;
        String price;

        ServiceRecommendV3Dto(final String name, final String imageUrl, final String content, final String price) {
            this.name = name;
            this.imageUrl = imageUrl;
            this.content = content;
            this.price = price;
        }
    }

    /**
     * Builds one page per ad from adList, using each page's root view as its key.
     */
    private class HomePageV3AdPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            // Inflated without a parent, then added to the container by hand below.
            View view = View.inflate(MainV3Activity.this, R.layout.home_page_v3_ad_fragment, null);

            ImageView homePageV3AdImage = view.findViewById(R.id.home_page_v3_ad_image);
            // The position indexes adList directly, so it must stay below getCount at the time the
            // page is built.
            Picasso.get().load(adList.get(position).url).into(homePageV3AdImage);

            container.addView(view);
            // The returned view is the key that destroyItem and isViewFromObject receive later.
            return view;
        }

        @Override
        public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
            if (object instanceof View) {
                // The key is the page view, so removing it from the container undoes the addView
                // in instantiateItem.
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(@NonNull final Object object) {
            // Every page is built again on a notify, so new ads don't leave the old images shown.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return view == object;
        }
    }

    /**
     * Binds each recommended service into a grid cell, looking up the cell's views on each bind.
     */
    private class HomePageV3ServiceRecommendAdapter extends RecyclerView.Adapter<HomePageV3ServiceRecommendHolder> {
        List<ServiceRecommendV3Dto> list;

        public HomePageV3ServiceRecommendAdapter(final List<ServiceRecommendV3Dto> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public HomePageV3ServiceRecommendHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            View view = View.inflate(MainV3Activity.this, R.layout.home_page_v3_service_recommend_item, null);
            return new HomePageV3ServiceRecommendHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final HomePageV3ServiceRecommendHolder holder, final int position) {
            // list and serviceRecommendV3s are the same object handed over in onCreate, so this
            // read and getItemCount agree.
            ServiceRecommendV3Dto data = this.list.get(position);
            TextView serviceRecommended = holder.itemView.findViewById(R.id.service_recommended);
            serviceRecommended.setText(data.content);

            ImageView serviceImage = holder.itemView.findViewById(R.id.service_image);
            // Cells are reused while scrolling; loading into the same ImageView replaces the image
            // of the cell's earlier item.
            Picasso.get().load(data.imageUrl).into(serviceImage);

            TextView serviceName = holder.itemView.findViewById(R.id.service_name);
            serviceName.setText(data.name);

            TextView servicePrice = holder.itemView.findViewById(R.id.service_price);
            servicePrice.setText(data.price);
        }

        @Override
        public int getItemCount() {
            return serviceRecommendV3s.size();
        }
    }

    /**
     * Stores no view references, so onBindViewHolder finds the child views through itemView each
     * time.
     */
    private class HomePageV3ServiceRecommendHolder extends RecyclerView.ViewHolder {

        public HomePageV3ServiceRecommendHolder(@NonNull final View itemView) {
            super(itemView);
        }
    }
}
