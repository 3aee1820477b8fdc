/*
 * Lists the staff for one service item, whose name comes from the "name" Intent extra and is also
 * the toolbar title. onCreate sets up a RecyclerView over a shared list and starts a
 * ServicePeopleRequest with this activity. handleServicePeople then fills that list or shows an
 * empty-state frame. The order button starts a ContactsRequest, and its callback opens the dialer
 * with the returned phone number.
 */
package net.dramenix.xiaoxiao.ui.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.ui.my.ContactsRequest;
import net.dramenix.xiaoxiao.ui.my.ContactsRequestCallback;
import net.dramenix.xiaoxiao.ui.service.request.ServicePeopleRequest;

import org.json.JSONArray;

public class ServicePeopleActivity extends AppCompatActivity {

    /**
     * Gson fills these fields from matching JSON keys in the people array.
     */
    static class ServicePeopleIntroduction {
        String avatar;
        String realname;
        String introduction;
    }

    static class PeopleViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView realNameView;
        TextView introductionView;
        public PeopleViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            realNameView = itemView.findViewById(R.id.mainText);
            introductionView = itemView.findViewById(R.id.subText);
        }
        /**
         * Loads the avatar with noFade so rebound rows show the image at once, without a fade-in.
         */
        public void setData(ServicePeopleIntroduction people) {
            Picasso.get().load(Server.image(people.avatar)).noFade().into(avatarView);
            realNameView.setText(people.realname);
            introductionView.setText(people.introduction);
        }
    }

    static class PeopleAdapter extends RecyclerView.Adapter<PeopleViewHolder> {
        private List<ServicePeopleIntroduction> list;
        public PeopleAdapter(List<ServicePeopleIntroduction> list) {
            this.list = list;
        }
        @Override
        public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cast requires list_item_service_people to have a CardView as its root; any other
            // root throws ClassCastException here.
            CardView view = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_service_people,parent,false);
            return new PeopleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PeopleViewHolder holder, int position) {
            holder.setData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * The adapter holds this same list instance, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    List<ServicePeopleIntroduction> list = new ArrayList<>();
    String title;
    LinearLayout frameNoPeople;
    TextView textNoPeople;
    RecyclerView serviceItemPeopleList;
    RecyclerView.Adapter adapter;
    Button buttonOrderImmediately;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_people);
        title = getIntent().getStringExtra("name");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            // Replaces the default up arrow with a close icon; pressing it is handled in
            // onOptionsItemSelected.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        }

        frameNoPeople = findViewById(R.id.frameNoPeople);
        textNoPeople = findViewById(R.id.textNoPeople);
        serviceItemPeopleList = findViewById(R.id.serviceItemPeopleList);
        buttonOrderImmediately = findViewById(R.id.button_order_immediately);

        adapter = new PeopleAdapter(list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        serviceItemPeopleList.setLayoutManager(manager);
        serviceItemPeopleList.setAdapter(adapter);

        buttonOrderImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ContactsRequest(ServicePeopleActivity.this,clickToCallPhone);
            }
        });

        new ServicePeopleRequest(ServicePeopleActivity.this);
    }

    /**
     * Set when the activity object is created, before onCreate, so it is already non-null when the
     * button can be clicked. Of the contact details, only the phone number is used.
     */
    private ContactsRequestCallback clickToCallPhone =  new ContactsRequestCallback() {
        @Override
        public void setContacts(String phone, String qq, String wechat) {
            callPhone(phone);
        }
    };

    private void callPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the extra again each time instead of using the title field, so it works even before
     * onCreate has set title.
     */
    public String itemServiceName() {
        return getIntent().getStringExtra("name");
    }

    /**
     * A null or empty array shows the empty frame and hides the order button. Otherwise the list
     * is replaced and the button is shown.
     */
    public void handleServicePeople(JSONArray array) {
        if (array==null || array.length() == 0) {
            showEmptyFrame();
        } else {
            showPeopleIntroduction(buildInfoFromJsonArray(array));
            buttonOrderImmediately.setVisibility(View.VISIBLE);
        }
    }

    private void showPeopleIntroduction(List<ServicePeopleIntroduction> info) {
        // Clearing before addAll makes a repeated call replace the rows rather than add to them.
        list.clear();
        list.addAll(info);
        adapter.notifyDataSetChanged();
    }

    private void showEmptyFrame() {
        setEmptyHintString(title);
        serviceItemPeopleList.setVisibility(View.GONE);
        frameNoPeople.setVisibility(View.VISIBLE);
        buttonOrderImmediately.setVisibility(View.GONE);
    }

    private List<ServicePeopleIntroduction> buildInfoFromJsonArray(JSONArray array) {
        return MyGson.gson().fromJson(array.toString(),
                new TypeToken<List<ServicePeopleIntroduction>>() {
                }.getType());
    }

    private void setEmptyHintString(String item) {
        // The service name is inserted into the empty-state message; if the extra was missing,
        // title is null and String.format writes "null".
        String s = String.format("没有做%s的服务员~",item);
        textNoPeople.setText(s);
    }

}
