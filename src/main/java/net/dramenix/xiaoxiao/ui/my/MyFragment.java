/*
 * Profile tab showing nickname, phone, avatar and five order-count badges, with links to the
 * device list, settings, contact, version check and profile-edit screens. Data loading runs over
 * EventBus: onStart registers and posts MyInfoInvalidateEvent, and onMyInfoUpdateEvent answers it
 * on the main thread by creating a GetMyselfRequest that is given this fragment. handleUserDto is
 * the public entry that fills the views from a UserDto and caches its user for the edit screen.
 * The subscription lasts from onStart to onStop, so invalidate events reach it only while it is
 * started.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.v3.version.VersionCheckActivity;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends Fragment {
    CircleImageView myAvatar;
    TextView myName;
    TextView myPhone;
    View settings;
    View myDevice;
    RedCircleImageView badgePending;
    RedCircleImageView badgeToStart;
    RedCircleImageView badgeProcessing;
    RedCircleImageView badgeToEvaluate;
    RedCircleImageView badgeAll;
    View versionInfoView;
    View contactUs;
    View myInfoEdit;

    /**
     * Cached by handleUserDto; while it is still null the edit screen opens with no extras.
     */
    User user;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my, container, false);

        contactUs = root.findViewById(R.id.link_contact_us);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startContactUsActivity();
            }
        });

        versionInfoView = root.findViewById(R.id.link_version_check);
        versionInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VersionCheckActivity.class);
                startActivity(intent);
            }
        });

        myName = root.findViewById(R.id.my_name);
        myPhone = root.findViewById(R.id.my_phone);
        myAvatar = root.findViewById(R.id.my_avatar);

        myDevice = root.findViewById(R.id.my_device);
        myDevice.setOnClickListener(v-> onMyDeviceClicked(v));

        settings = root.findViewById(R.id.settings);
        settings.setOnClickListener(v-> startSettingsActivity());

        badgePending = root.findViewById(R.id.my_order_r1);
        badgeToStart = root.findViewById(R.id.my_order_r2);
        badgeProcessing = root.findViewById(R.id.my_order_r3);
        badgeToEvaluate = root.findViewById(R.id.my_order_r4);
        badgeAll = root.findViewById(R.id.my_order_r5);
        // Every badge starts at zero until handleUserDto supplies real counts.
        resetRedNumber(badgePending, badgeToStart, badgeProcessing, badgeToEvaluate, badgeAll);

        myInfoEdit = root.findViewById(R.id.inc_my_info_edit);
        myInfoEdit.setOnClickListener(v-> startMyInfoEditActivity());

        return root;
    }

    private void startContactUsActivity() {
        Intent intent = new Intent(getContext(), ContactUsActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing unless both userDto and its user are present; a null nickname, phone or avatar
     * leaves that view as it was, while all five badge counts are always written.
     */
    public void handleUserDto(UserDto userDto) {
        if (userDto != null && userDto.user != null) {
            if (userDto.user.nickname != null) {
                setMyName(userDto.user.nickname);
            }

            if (userDto.user.phone != null) {
                setMyPhoneNumber(userDto.user.phone);
            }

            if (userDto.user.avatar != null) {
                setMyAvatar(userDto.user.avatar);
            }
            // Counts map to the badges in view order r1 to r5: pending, to start, processing, to
            // evaluate, all.
            badgePending.setRedNumber(userDto.conditionPendingNumber);
            badgeToStart.setRedNumber(userDto.conditionToStartNumber);
            badgeProcessing.setRedNumber(userDto.conditionToProcessingNumber);
            badgeToEvaluate.setRedNumber(userDto.conditionToEvaluateNumber);
            badgeAll.setRedNumber(userDto.conditionToAllNumber);

            user = userDto.user;
        }
    }

    //
    // 方法说明：设置我的信息
    //
    private void setMyName(String name) {
        // Guards against calls arriving before onCreateView has found the views.
        if (myName != null) {
            myName.setText(name);
        }
    }

    private void setMyPhoneNumber(String phone) {
        if (myPhone != null) {
            myPhone.setText(phone);
        }
    }

    private void setMyAvatar(String avatar) {
        if (myAvatar != null) {
            // Server.image turns the stored avatar value into a loadable address; fit() scales the
            // image to the view's measured size.
            Picasso.get().load(Server.image(avatar)).fit().into(myAvatar);
        }
    }

    private void onMyOrderClicked(View view) {
    }

    private void onMyDeviceClicked(View view) {
        Intent intent = new Intent(getContext(), MyDeviceActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before posting lets this fragment's own subscriber receive the invalidate
        // event and trigger the first load.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new MyInfoInvalidateEvent());
    }

    @Override
    public void onStop() {
        // Unregistered in onStop so no event is delivered to it while stopped or after its views
        // are gone.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread even when posted from it, so the post in
     * onStart returns before loadMySelf runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMyInfoUpdateEvent(MyInfoInvalidateEvent event) {
        loadMySelf();
    }

    private void startMyInfoEditActivity() {
        Intent intent = new Intent(getContext(), MyInfoEditActivity.class);
        // Each extra is added only when the field is non-empty, so the edit screen gets nothing
        // for blank avatar, nickname, phone or birthday.
        if (user != null) {
            if (StringUtils.isNotEmpty(user.avatar)) {
                intent.putExtra("avatarUrl", user.avatar);
            }

            if (StringUtils.isNotEmpty(user.nickname)) {
                intent.putExtra("nickname", user.nickname);
            }

            if (StringUtils.isNotEmpty(user.phone)) {
                intent.putExtra("bindPhone", user.phone);
            }

            if (StringUtils.isNotEmpty(user.gender)) {
                // Gender is the one field that always gets a value: an empty or null gender is
                // sent as "男".
                intent.putExtra("gender", user.gender);
            } else {
                // 默认设定
                intent.putExtra("gender", "男");
            }

            if (StringUtils.isNotEmpty(user.birthday)) {
                intent.putExtra("birthday", user.birthday);
            }
        }
        startActivity(intent);
    }

    //
    // 方法说明：加载我的信息
    //
    private void loadMySelf() {
        // The GetMyselfRequest object is created and not kept; it is given the context and this
        // fragment.
        new GetMyselfRequest(getContext(), this);
    }

    /**
     * Varargs helper; resetRedNumber(a, b) sets a and b to 0.
     */
    private void resetRedNumber(RedCircleImageView... views) {
        for (RedCircleImageView view : views) {
            view.setRedNumber(0);
        }
    }

    private void startSettingsActivity() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivity(intent);
    }
}
