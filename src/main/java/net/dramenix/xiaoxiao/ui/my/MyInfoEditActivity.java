/*
 * Lets the user review and edit their profile (avatar, nickname, gender and birthday, with the
 * bound phone shown but locked) and submits it to the server. onCreate fills the views from intent
 * extras and seeds the birthday LiveData in MyInfoModel, whose observer keeps textBirthday in
 * step. An avatar change runs as a chain: storage permission, gallery pick, square uCrop crop,
 * Luban compression, then MyAvatarUploadRequest, with handleResponse storing the returned path.
 * The completion button checks every field, posts the update JSON, and on success broadcasts
 * MyInfoInvalidateEvent and closes.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.ui.utils.WeakReferenceHandler;
import net.dramenix.xiaoxiao.util.ActivityUtils;
import net.dramenix.xiaoxiao.util.ApiCallback;
import net.dramenix.xiaoxiao.util.OkHttpRequestUtils;
import net.dramenix.xiaoxiao.util.Post;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MyInfoEditActivity extends AppCompatActivity implements View.OnClickListener,
        Handler.Callback{

    private static final String TAG = "MyInfoEditActivity";

    /**
     * Shared by every instance: it parses the birthday extra, formats the shown birthday and
     * formats the submitted one, so all three use yyyy-MM-dd.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    View editMyAvatar;
    CircleImageView myAvatar;
    /**
     * Gate checked by the completion button; it is set true only in onCreate, when an avatar extra
     * arrives, and in handleResponse, after a successful reply.
     */
    boolean avatarUpload = true;
    /**
     * Avatar path exactly as the server gave it, not the Server.image display form; this raw value
     * is what requestUserUpdate sends.
     */
    String avatarPathUploaded = "";
    TextView textNickname;
    View editNickname;
    TextView textBindPhone;
    View editBindPhone;
    TextView textGender;
    View editGender;
    TextView textBirthday;
    View editMyBirthday;
    MyInfoModel model;
    Button btnCompleted;

    private WeakReferenceHandler<MyInfoEditActivity> handler = new WeakReferenceHandler<>(this);

    /**
     * Intent extra keys used to pre-fill the form; an absent extra leaves that view's layout text
     * in place, because the load methods skip null.
     */
    public final static String PARAM_AVATAR_URL = "avatarUrl";
    public final static String PARAM_NICKNAME = "nickname";
    public final static String PARAM_BIND_PHONE = "bindPhone";
    public final static String PARAM_GENDER = "gender";
    public final static String PARAM_BIRTHDAY = "birthday";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_edit );
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true );
            getSupportActionBar().setDisplayShowTitleEnabled( false );
            ActivityUtils.customActionBarTitle(this, getSupportActionBar(), "个人信息" );
        }

        editMyAvatar = findViewById( R.id.edit_my_avatar );
        editNickname = findViewById( R.id.edit_nickname );
        editBindPhone = findViewById( R.id.edit_bind_phone );
        editGender = findViewById(R.id.edit_gender);
        editMyBirthday = findViewById( R.id.edit_my_birthday );
        myAvatar = findViewById( R.id.my_avatar );
        textNickname = findViewById( R.id.text_nickname );
        textBindPhone = findViewById( R.id.text_bind_phone );
        textGender = findViewById(R.id.text_gender);
        textBirthday = findViewById(R.id.text_birthday);
        btnCompleted = findViewById( R.id.btn_my_info_completed );

        editMyAvatar.setOnClickListener( this );
        editNickname.setOnClickListener( this );
        editBindPhone.setOnClickListener( this );
        editGender.setOnClickListener(this);
        editMyBirthday.setOnClickListener(this);

        // Only a non-null avatar extra marks the avatar as uploaded; the display URL goes through
        // Server.image while the raw path is kept for submission.
        String avatarUrl = getIntent().getStringExtra(PARAM_AVATAR_URL);
        if(avatarUrl!=null){
            loadAvatar(Server.image(avatarUrl));
            avatarUpload = true;
            avatarPathUploaded = avatarUrl;
        }

        String nickName = getIntent().getStringExtra(PARAM_NICKNAME);
        loadNickname(nickName);

        String bindPhone = getIntent().getStringExtra(PARAM_BIND_PHONE);
        loadBindPhone(bindPhone);

        String gender = getIntent().getStringExtra(PARAM_GENDER);
        loadGender(gender);

        // The ViewModel survives configuration changes, and its birthday LiveData is the single
        // source for the picker's start date, the shown text and the submitted value.
        model = new ViewModelProvider(this).get(MyInfoModel.class);
        model.getBirthday().observe(this, new Observer<Calendar>() {
            @Override
            public void onChanged(Calendar calendar) {
                loadBirthday(calendar);
            }
        });

        // A missing extra falls back to a fixed default date; a string that fails yyyy-MM-dd
        // parsing, such as "1990/01/02", leaves date null, so today's date is used.
        String birthday = getIntent().getStringExtra(PARAM_BIRTHDAY);
        if(birthday == null){
            birthday = "1949-10-01";
        }
        Date date = null;
        try {
            date = format.parse(birthday);
        } catch (ParseException ignored) {
        }
        if(date == null){
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Setting the value makes the observer above write it into textBirthday once the activity
        // is started.
        model.setBirthday(calendar);

        btnCompleted.setOnClickListener( this );
    }

    /**
     * Formats through the shared pattern and delegates to the String overload; a null Calendar
     * leaves the text untouched.
     */
    void loadBirthday(Calendar calendar){
        if(calendar!=null) {
            loadBirthday(format.format(calendar.getTime()));
        }
    }
    /**
     * fit() scales the image to the size of myAvatar; a null or empty path skips loading entirely.
     */
    void loadAvatar(String path){
        if(StringUtils.isNotEmpty(path)) {
            Picasso.get().load(path).fit().into(myAvatar);
        }
    }

    /**
     * Null or blank names are ignored; others are shown trimmed, so " Tom " becomes "Tom".
     */
    void loadNickname(String nickname){
        if(StringUtils.isNotBlank(nickname)) {
            textNickname.setText(nickname.trim());
        }
    }

    /**
     * Phone and gender reject only null or empty values, so a whitespace-only value is still
     * shown, unlike the nickname and birthday loaders.
     */
    void loadBindPhone(String bindPhone){
        if(StringUtils.isNotEmpty(bindPhone)) {
            textBindPhone.setText(bindPhone);
        }
    }

    void loadGender(String gender){
        if(StringUtils.isNotEmpty(gender)) {
            textGender.setText(gender);
        }
    }

    void loadBirthday(String birthday){
        if(StringUtils.isNotBlank(birthday)){
            textBirthday.setText(birthday);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate closes the screen without submitting anything.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request codes route permission and activity results back to the step that started them.
     */
    private static final int REQUEST_PERMISSION_PHOTO_CHOOSE = 16;
    private static final int REQUEST_PERMISSION_PHOTO_TAKE = 17;

    // request photo
    private static final int REQUEST_CODE_TAKE_PHOTO = 32;
    private static final int REQUEST_CODE_PICK_FROM_GALLARY = 33;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_PHOTO_CHOOSE:
                // Starts true, so a result with an empty permissions array still opens the
                // gallery; otherwise any single denied entry blocks it.
                boolean granted = true;
                if (permissions.length > 0) {
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            granted = false;
                            break;
                        }
                    }
                }
                if (granted) {
                    pickFromGallery();
                } else {
                    Toast.makeText(MyInfoEditActivity.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A picked image goes straight to cropping; a cancelled pick matches no branch and
            // does nothing.
            case REQUEST_CODE_PICK_FROM_GALLARY:
                if (resultCode == RESULT_OK) {
                    final Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        startCrop(selectedUri);
                    } else {
                        Toast.makeText(MyInfoEditActivity.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // uCrop reports success with RESULT_OK and failure with its own RESULT_ERROR; a
            // cancelled crop matches neither and is ignored.
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    handleCropResult(data);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    handleCropError(data);
                }
                break;
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);

        //update user avatar
        if (resultUri != null) {
            // The output is the file Uri built in startCrop, so converting it through java.net.URI
            // yields the cropped file in the cache directory.
            File resultFile = new File(URI.create(resultUri.toString()));

            // Compressed copies go to an images folder under the cache directory, created on first
            // use.
            File dir = new File(getCacheDir(), "images");
            if(!dir.exists()){
                dir.mkdirs();
            }

                    // Luban runs asynchronously and leaves inputs of 100 KB or less uncompressed
                    // (ignoreBy); the upload starts only from onSuccess, after launch() has run
                    // the job.
                    Luban.with(this)
                    .load(resultFile)
                            .ignoreBy(100)
                    .setTargetDir(dir.toString())
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            Log.d("success", file.getPath());
                            // Passes the compressed file and this activity to the uploader;
                            // avatarUpload is not touched here.
                            MyAvatarUploadRequest.upload(file, MyInfoEditActivity.this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("onSuccessException", e.toString());
                            // A compression failure shows a toast and ends the avatar chain
                            // without uploading.
                            show( R.string.toast_cannot_retrieve_cropped_image_no_permission );
                        }
                    }).launch();

        } else {
            Toast.makeText(MyInfoEditActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Short toast for string resources; the String overload below uses a long toast.
     */
    private void show(int resId){
        Toast.makeText( this, resId, Toast.LENGTH_SHORT ).show();
    }

    private void show(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void handleCropError(@NonNull Intent result) {
        // uCrop packs any Throwable into the result Intent; without one a generic message is
        // shown.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("cropError", "handleCropError: ", cropError);
            Toast.makeText(MyInfoEditActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MyInfoEditActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void pickFromGallery() {
        // GET_CONTENT with the openable category returns a content Uri that uCrop can read, not
        // necessarily a file path.
        Intent intent = new Intent( Intent.ACTION_GET_CONTENT)
                .setType( "image/*" )
                .addCategory( Intent.CATEGORY_OPENABLE);

        // On KitKat and later the extra narrows the picker to JPEG and PNG; older versions accept
        // any image type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] mimeTypes = new String[]{"image/jpeg", "image/png"};
            intent.putExtra( Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        startActivityForResult(Intent.createChooser( intent, getString( R.string.label_select_picture)), REQUEST_CODE_PICK_FROM_GALLARY);
    }

    /**
     * Upper bound in pixels for the cropped image; with the 1:1 ratio the result is at most 512 by
     * 512.
     */
    private static final int MAX_WIDTH = 512;
    private static final int MAX_HEIGHT = 512;

    private void startCrop(@NonNull Uri uri) {
        // A millisecond timestamp gives each crop its own cache file, so a new crop does not
        // overwrite the previous one.
        String destinationFileName = "xx_ava_" + System.currentTimeMillis()+ ".png";

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        // The circular dim layer only shapes the on-screen guide; the saved PNG stays square.
        options.setCircleDimmedLayer(true);

        UCrop.of(uri, Uri.fromFile( new File(getCacheDir(), destinationFileName)))
                .withAspectRatio(1, 1)
                .withMaxResultSize(MAX_WIDTH, MAX_HEIGHT)
                .withOptions(options)
                .start(MyInfoEditActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_my_avatar:
                // Without storage read permission the request is made, and
                // onRequestPermissionsResult opens the gallery once it is granted.
                if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_PHOTO_CHOOSE);
                }
                break;
            case R.id.edit_nickname:
                AlertDialog.Builder nicknameBuilder = new AlertDialog.Builder( this);
                nicknameBuilder.setTitle("修改昵称");
                View nicknameLayout = getLayoutInflater().inflate(R.layout.my_info_nickname, null);

                TextView input = nicknameLayout.findViewById(R.id.text_nickname_input);
                nicknameBuilder.setView(nicknameLayout);
                // The input starts with the current nickname, so the user edits it rather than
                // retyping it.
                input.setText(textNickname.getText());

                nicknameBuilder.setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Validation only toasts and returns; the AlertDialog button still closes
                        // the dialog afterwards, leaving textNickname unchanged. length() counts
                        // UTF-16 units, so ten Chinese characters pass and eleven fail.
                        String nickname = input.getText().toString();
                        if(StringUtils.isEmpty(nickname)){
                            Toast.makeText( MyInfoEditActivity.this, "您输入的昵称不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(nickname.length()>10){
                            Toast.makeText( MyInfoEditActivity.this, "您输入的昵称不能超过10个字符", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        textNickname.setText(nickname);
                        dialog.dismiss();
                    }
                } );
                nicknameBuilder.setNegativeButton( "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                } );
                nicknameBuilder.show();
                break;
            case R.id.edit_bind_phone:
                final AlertDialog.Builder bindPhoneBuilder = new AlertDialog.Builder( this);
                bindPhoneBuilder.setMessage( "暂不允许更换绑定的手机号");
                bindPhoneBuilder.setPositiveButton( "确定", (dialog, which) -> dialog.cancel() );
                bindPhoneBuilder.show();
                break;
            case R.id.edit_gender:
                // The default selection is the entry matching the current gender text, or 0 when
                // none matches: "女" gives 1 and an empty text gives 0.
                final String[] genders = {"男", "女"};
                AlertDialog.Builder genderBuilder = new AlertDialog.Builder( this);
                int defaultSelected = 0;
                for(int p=0; p<genders.length; p++){
                    if(StringUtils.equals(genders[p], textGender.getText())) {
                        defaultSelected = p;
                        break;
                    }
                }

                // A mutable holder the lambdas can update, since captured locals must be
                // effectively final; it tracks the last tapped item until confirmation.
                AtomicInteger selectedIndex = new AtomicInteger(defaultSelected);
                genderBuilder.setSingleChoiceItems(genders, defaultSelected,
                        (dialog, which) -> {
                            selectedIndex.set(which);
                        }).setPositiveButton("确定", (dialog, which) -> {
                            int index = selectedIndex.get();
                            updateMyGender(genders, index);
                            dialog.dismiss();
                        }
                ).setCancelable(false).show();
                break;
            case R.id.edit_my_birthday:
                //取出当前的出生日期
                Calendar birthday = model.getBirthday().getValue();
                // A fresh Calendar on each click; the picker overwrites only year, month and day,
                // and the time of day it keeps is dropped by the yyyy-MM-dd format.
                final Calendar c;// 取得系统日期；
                c = Calendar.getInstance();
                // The birthday was seeded in onCreate, so getValue is non-null here. Calendar and
                // DatePicker both count months from zero, so values pass through unchanged, with
                // May as 4.
                int yearMy = birthday.get(Calendar.YEAR) ;// 获取Calendar对象中的年；
                int monthOfYearMy = birthday.get(Calendar.MONTH) ;// 获取Calendar对象中的月
                int dayOfMonthMy = birthday.get(Calendar.DAY_OF_MONTH) ;// 获取这个月的第几天；

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Log.d(TAG, "onDateSet: year: "+year+", month: "+monthOfYear+", dayOfMonth: "+dayOfMonth);
                        // Storing c in the model triggers the observer, so picking 2000, month 4,
                        // day 9 shows 2000-05-09.
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        //自动更新数据
                        model.setBirthday(c);

                    }
                }, yearMy, monthOfYearMy, dayOfMonthMy);
                datePickerDialog.show();
                break;
            case R.id.btn_my_info_completed:
                // Checks run in this order, and the first failing one shows a long toast and
                // stops; only when all pass is the update sent.
                if(!avatarUpload){
                    show("请先上传头像~");
                    break;
                }

                // Text fields are tested with isBlank, so a nickname of spaces that the dialog
                // accepted still blocks submission.
                if(StringUtils.isBlank(textNickname.getText())){
                    show("请先修改昵称~");
                    break;
                }else if(StringUtils.isBlank(textBindPhone.getText())){
                    show("请先上传手机号~");
                    break;
                }else if(StringUtils.isBlank(textGender.getText())){
                    show("请先选择性别~");
                    break;
                }else if(model.getBirthday().getValue() == null){
                    show("请先选择出生日期~");
                    break;
                }

                //完成修改，提交服务端
                requestUserUpdate(avatarPathUploaded,
                        textNickname.getText().toString(),
                        textBindPhone.getText().toString(),
                        textGender.getText().toString(),
                        format.format(model.getBirthday().getValue().getTime())
                );
                break;
        }
    }

    /**
     * index comes from the single-choice dialog, so it stays within the two-entry genders array.
     */
    private void updateMyGender(String[] genders, int index) {
        String gender = genders[index];
        textGender.setText(gender);
    }

    void sendUpdateUserPhoneCaptcha(){
        Request request = new Request.Builder().url(Server.getUrl()+"/user/").build();
    }

    /**
     * Parses the avatar upload reply. The data field holds the new avatar path. It is called on
     * OkHttp's thread, where the body is read from the network, and only the view work is posted
     * to the main thread.
     */
    public void handleResponse(Call call, Response response) {
        try {
            if (response != null && response.body() != null) {
                // string() reads the whole body, which can be consumed only once.
                String respBody = response.body().string();
                JSONObject obj = new JSONObject(respBody);

                // String.valueOf lets the code match whether it arrives as the number 200 or the
                // string "200"; any other code is ignored without feedback.
                if (obj.has("code") && "200".equals(String.valueOf(obj.get("code")))) {
                    String avatarUrl = obj.getString("data");
                    // The flag and path are set in the same main-thread task as the image load,
                    // which is where the completion button reads them.
                    Post.main(() -> {
                        loadAvatar(Server.image(avatarUrl));
                        //mark uploaded
                        avatarUpload = true;
                        avatarPathUploaded = avatarUrl;
                    });
                }
            }
        } catch (IOException | JSONException ex) {
            Log.e("e",ex.toString());
            showSync("头像上传失败");
        }
    }

    private void requestUserUpdate(String myAvatar, String nickname, String bindPhone, String gender, String birthday){
        // Nests the fields in a UserInfoUpdateInner under UserInfoUpdate.user before Gson
        // serialises the whole wrapper as the request body.
        UserInfoUpdate update = UserInfoUpdate.create(myAvatar, nickname, bindPhone, gender, birthday);
        OkHttpRequestUtils.request("/user/update", MyGson.gson().toJson(update), requestUserUpdateCallback);
    }

    private ApiCallback requestUserUpdateCallback = new ApiCallback(){

        // Posting MyInfoInvalidateEvent before finish lets any subscriber know the profile has
        // changed.
        @Override
        protected void onResponseSuccess(JsonElement data) {
            //post event
            EventBus.getDefault().post(new MyInfoInvalidateEvent());
            //finish this activity
            finish();
        }
        @Override
        public void onFailure(Call call, IOException e) {
            show("用户数据更新错误");
        }
    };

    /**
     * Toasts need the main thread, so this wraps show for callers on other threads, such as the
     * catch in handleResponse.
     */
    private void showSync(String msg){
        //同步展示,可以被封装
        Post.main(new Runnable() {
            @Override
            public void run() {
                show(msg);
            }
        });
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returning false leaves each message to the Handler's own handleMessage.
        return false;
    }

    /**
     * Public fields that Gson reads when the update is serialised; create always sets comment to
     * an empty string.
     */
    static class UserInfoUpdateInner {
        public String avatar;
        public String nickname;
        public String phone;
        public String gender;
        public String birthday;
        public String comment;
    }

    static class UserInfoUpdate {
        UserInfoUpdateInner user;

        /**
         * Builds the wrapper in one step; bindPhone is stored as phone, and comment is always
         * empty.
         */
        static UserInfoUpdate create(String myAvatar, String nickname, String bindPhone, String gender, String birthday){
            UserInfoUpdate update = new UserInfoUpdate();
            UserInfoUpdateInner user = new UserInfoUpdateInner();
            user.avatar = myAvatar;
            user.nickname = nickname;
            user.phone = bindPhone;
            user.gender = gender;
            user.birthday = birthday;
            user.comment = "";
            update.user = user;
            return update;
        }
    }

}
