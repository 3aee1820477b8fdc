/*
 * Sends the Wi-Fi SSID and password from the previous screen as sound and looks for cameras on the
 * local network. One Timer thread plays the encoded credentials every 7 seconds and asks for a LAN
 * search every 10 seconds, both starting after 2 seconds. Search work goes through MyHandler on
 * the main thread: RESEARCH_INIT builds the searcher after 500 ms, RESEARCH_START starts it when
 * no search is running, and listener callbacks become RESEARCH_LIST and RESEARCH_FINISH messages.
 * Found gids are de-duplicated into a list, and tapping one opens AddCameraConfirmActivity with
 * that gid.
 */
package net.dramenix.xiaoxiao.func.camera;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.dramenix.xiaoxiao.R;
import net.dramenix.xiaoxiao.util.ActivityUtils;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class AddCameraThirdActivity extends AppCompatActivity {

    ListView listCamera;
    ProgressBar progressBar;
    TextView textSearching;
    VoicePlayer player;
    Timer timer;
    private String paramSSID;
    private String paramPassword;

    LanSearchIndep lanSearcher = null;

    List<GidAndIp> gidAndIpList = new ArrayList<>();
    /**
     * Field initialisers run in order, so gidAndIpList exists before the adapter wraps it. The
     * adapter reads this same list, so additions show once notifyDataSetChanged is called.
     */
    MyListAdapter listAdapter = new MyListAdapter(this, gidAndIpList);

    private static final int RESEARCH_FINISH = 1;
    private static final int RESEARCH_START = 2;
    private static final int RESEARCH_LIST = 3;
    private static final int RESEARCH_INIT = 4;
    /**
     * True when no search is running; startResearcher clears it and finishedResearcher sets it
     * again.
     */
    private boolean researcherFinished = true;

    /**
     * The callbacks only pack their data into messages, so list and view changes happen on the
     * handler's thread. The handler field is declared below but is read only when a callback
     * fires, after construction.
     */
    OnLanSearchListener lanSearchListener = new OnLanSearchListener() {
        @Override
        public void onSearched(String gid, String ip) {
            Bundle b = new Bundle();
            b.putString("gid", gid);
            b.putString("ip", ip);
            Message m = new Message();
            m.setData(b);
            m.what = RESEARCH_LIST;
            handler.sendMessage(m);
        }

        @Override
        public void onSearched2(String gid, String ip) {

        }

        @Override
        public void onSearchFinish() {
            handler.sendEmptyMessage(RESEARCH_FINISH);
        }
    };

    public LanSearchIndep getLanSearcher() {
        return lanSearcher;
    }

    /**
     * Built during construction on the activity's thread with the no-argument Handler constructor,
     * so messages are handled on that thread's looper.
     */
    private Handler handler = new MyHandler(this);

    static class MyHandler extends Handler {
        /**
         * Weak so that queued or delayed messages do not keep a destroyed activity in memory;
         * handleMessage returns once the activity has been collected.
         */
        private final WeakReference<AddCameraThirdActivity> reference;

        MyHandler(AddCameraThirdActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            AddCameraThirdActivity activity = reference.get();
            if (activity == null) return;

            Bundle b;
            String gid, ip;
            switch (msg.what) {
                case RESEARCH_START:
                    activity.startResearcher();
                    break;
                case RESEARCH_FINISH:
                    activity.progressBar.setIndeterminate(false);
                    activity.finishedResearcher();
                    break;
                case RESEARCH_LIST:
                    b = msg.getData();
                    gid = b.getString("gid");
                    ip = b.getString("ip");
                    activity.addCameraToList(new GidAndIp(gid, ip));
                    Log.e("LanSearchActivity", "gid = " + gid);
                    break;
                case RESEARCH_INIT:
                    activity.initResearcher();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_third);

        paramSSID = getIntent().getStringExtra("ssid");
        paramPassword = getIntent().getStringExtra("password");

        listCamera = findViewById(R.id.listCamera);
        listCamera.setAdapter(listAdapter);
        listCamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition returns the GidAndIp from MyListAdapter.getItem, and only its
                // gid is passed on.
                GidAndIp selected = (GidAndIp) adapterView.getItemAtPosition(position);
                openAddCameraConfirm(selected.gid);
            }
        });

        progressBar = findViewById(R.id.version_check_progress_bar);
        // Tapping the progress bar asks for a search through the same guarded path the timer uses.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postStartResearchMessage();
            }
        });

        textSearching = findViewById(R.id.textSearching);

        // The searcher is created 500 ms after creation, before the first timed search request at
        // 2 seconds.
        handler.sendEmptyMessageDelayed(RESEARCH_INIT, 500);

        init();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        ActivityUtils.customActionBarTitle(this, actionBar, "声波模式添加摄像头");
    }

    /**
     * One search hit: gid is the key for de-duplication, and ip is stored but not displayed in the
     * list.
     */
    static class GidAndIp {
        String gid;
        String ip;
        GidAndIp(String gid, String ip) {
            this.gid = gid;
            this.ip = ip;
        }
    }

    static class MyListAdapter extends BaseAdapter implements ListAdapter {

        private final List<GidAndIp> list;
        private final Context context;

        MyListAdapter(Context context, List<GidAndIp> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id; entries are only ever appended, so positions stay
            // stable.
            return i;
        }

        /**
         * Builds a fresh text view for every row, showing only the gid at text size 18.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AppCompatTextView textView = new AppCompatTextView(context);
            textView.setText(list.get(i).gid);
            textView.setTextSize(18);
            return textView;
        }
    }

    private void openAddCameraConfirm(String gid) {
        Intent i = new Intent(this, AddCameraConfirmActivity.class);
        i.putExtra("gid", gid);
        startActivity(i);
    }

    private void postStartResearchMessage() {
        handler.sendEmptyMessage(RESEARCH_START);
    }

    private void initResearcher() {
        lanSearcher = new LanSearchIndep(this, lanSearchListener);
        textSearching.setText("正在初始化搜索器...");
    }

    private void startResearcher() {
        // Only one search runs at a time; start requests made during a search are ignored until
        // RESEARCH_FINISH resets the flag, as are those made before RESEARCH_INIT makes the searcher.
        if (researcherFinished && lanSearcher != null) {
            getLanSearcher().start();
            progressBar.setIndeterminate(true);
            textSearching.setText("正在搜索...");
            researcherFinished = false;
        }
    }

    /**
     * Called for RESEARCH_FINISH; setting researcherFinished lets the next timer tick or tap start
     * a new search.
     */
    private void finishedResearcher() {
        progressBar.setIndeterminate(false);
        textSearching.setText("正在搜索......");
        researcherFinished = true;
    }

    private void addCameraToList(GidAndIp gidAndIp) {
        // Null or empty gids are logged and dropped.
        if (gidAndIp.gid == null || gidAndIp.gid.length() == 0) {
            Log.w("GidAndIp", "gid is empty!");
            return;
        }
        // Linear scan by gid. A gid already listed keeps its first ip, so a camera reported again
        // from a new address is not updated.
        boolean contained = false;
        for (GidAndIp a : gidAndIpList) {
            if (Objects.equals(a.gid, gidAndIp.gid)) {
                contained = true;
                break;
            }
        }
        if (!contained) {
            gidAndIpList.add(gidAndIp);
            listAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        autoSetAudioVolumn();
        // 19 carrier frequencies for the sound-wave encoding, from 4000 Hz in 150 Hz steps
        int[] freqs = new int[19];
        // The last entry is 4000 + 150 * 18 = 6700 Hz.
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = 4000 + 150 * i;
        }
        player = new VoicePlayer();
        player.setFreqs(freqs);

        timer = new Timer();
        // Sound plays at 2 s, then every 7 s (2, 9, 16 s and so on), and search requests come at
        // 2, 12, 22 s and so on. Both tasks share the Timer's single background thread, so a long
        // play() delays a search request. play() itself runs on that thread, not the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                play();
            }
        }, 2000, 7000);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and only posts RESEARCH_START, so startResearcher still
                // runs on the handler's thread.
                postStartResearchMessage();
            }
        }, 2000, 10000);
    }

    @Override
    protected void onDestroy() {
        // Stops future plays and search requests; a task that is already running finishes.
        timer.cancel();
        super.onDestroy();
    }

    private void play() {
        // Encodes the SSID and password again on each call; extras that were absent are passed on
        // as null.
        player.play(DataEncoder.encodeSSIDWiFi(paramSSID, paramPassword), 1, 1000);
    }

    private void autoSetAudioVolumn() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets music volume to 80% of its maximum, truncated, so a maximum of 15 gives 12. Flag 0
        // shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (volumn * 0.8), 0);
    }

}
