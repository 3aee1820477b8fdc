/*
 * Shows contact details and the current position, and lets the user dial the displayed phone
 * number, open the service agreement or pick a position. Each onStart registers with EventBus and
 * issues two requests. CurrentPositionRequest reports back through callBackCurrentPositionRequest,
 * which stores the position list and shows the entry matching myCode. ContactsRequest reports
 * through setContacts, which fills the phone, qq and wechat texts. A PositionUpdateEvent received
 * while the screen is started repeats both requests, and onStop unregisters so events stop
 * arriving.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.ui.common.PositionSelectActivity;
import net.dramenix.xiaoxiao.ui.common.PositionUpdateEvent;
import net.dramenix.xiaoxiao.ui.common.ServiceAgreementActivity;
import net.dramenix.xiaoxiao.ui.service.request.CurrentPositionRequest;
import net.dramenix.xiaoxiao.ui.service.request.callback.CurrentPositionRequestCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactUsActivity extends AppCompatActivity
        implements
        CurrentPositionRequestCallBack,
        ContactsRequestCallback {
    TextView agreement;
    TextView textPosition;
    /**
     * Latest position data from the server; null until the first position reply, and passed as
     * JSON to the position picker.
     */
    CurrentPositionRequest.CallBackPosition positionObject;

    TextView textPhone;
    TextView textQq;
    TextView textWechat;

    LinearLayout phoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        ImageButton backward = findViewById(R.id.backward);
        backward.setOnClickListener(view -> {
            finish();
        });

        agreement = findViewById(R.id.text_service_agreement_and_privacy_policy);
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        textPosition = findViewById(R.id.text_position_display);
        textPosition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ContactUsActivity.this, PositionSelectActivity.class);
                // The picker receives the whole position object serialised by Gson; before the
                // first position reply, Gson writes the JSON null.
                intent.putExtra("positionListString", MyGson.gson().toJson(positionObject));
                startActivity(intent);
            }
        });

        textPhone = findViewById(R.id.contact_us_phone);
        textQq = findViewById(R.id.contact_us_qq);
        textWechat = findViewById(R.id.contact_us_wechat);

        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactUsActivity.this, ServiceAgreementActivity.class);
                startActivity(intent);
            }
        });


        phoneLayout = findViewById(R.id.contact_us_phone_click_widget);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number dialled is whatever the phone view shows at that moment, so before
                // setContacts runs it is the layout's initial text.
                String phone = textPhone.getText().toString();
                callPhone(phone);
            }
        });
    }

    private void callPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);

        Uri data = Uri.parse("tel:" + phone);

        intent.setData(data);

        startActivity(intent);
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread; the handler only restarts both requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPositionUpdateEvent(PositionUpdateEvent event) {
        loadCurrentPosition();
        loadContacts();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, and both loads repeat every time
        // the screen becomes visible again.
        EventBus.getDefault().register(this);
        loadCurrentPosition();
        loadContacts();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void loadCurrentPosition() {
        new CurrentPositionRequest(this);
    }

    /**
     * ContactsRequest sends from its constructor, so no reference is kept; the reply comes back
     * through setContacts.
     */
    private void loadContacts() { new ContactsRequest(this, this); }

    @Override
    public void callBackCurrentPositionRequest(CurrentPositionRequest.CallBackPosition positionObject) {
        // Stored before the lookup because setTextPosition searches this field, not the argument.
        this.positionObject = positionObject;
        setTextPosition(positionObject.myCode);
    }

    /**
     * Linear search for the first entry whose code equals code. For example, code 3 with entries
     * (1, A) and (3, B) shows B. With no match the text stays unchanged.
     */
    private void setTextPosition(int code) {
        if(positionObject == null) return;
        String position = null;
        for (int i = 0; i < positionObject.list.size(); i++) {
            if (positionObject.list.get(i).code == code) {
                position = positionObject.list.get(i).name;
                textPosition.setText(String.format("当前位置：%s", position));
                break;
            }
        }
    }

    @Override
    public void setContacts(String phone, String qq, String wechat) {
        textPhone.setText(phone);
        textQq.setText(qq);
        textWechat.setText(wechat);
    }
}
