/*
 * A countdown screen for a whole number of minutes received as the "count" extra. onCreate
 * converts the minutes to milliseconds, builds a CountDown that ticks every 10 ms, and shows the
 * full duration as mm:ss. Start sets the static flag, runs the countdown and fades the background
 * darker on a java.util.Timer whose steps are posted to the UI thread. Stop clears the flag,
 * cancels vibration and countdown, restores the full time and fades the colour back. When the
 * countdown ends it posts a notification, shows "Wake Up!" and vibrates until stopped; the back
 * key finishes only while the flag is 0.
 */
package torvimex.com;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimerActivity extends AppCompatActivity {

    //グローバル変数の宣言//
    private SimpleDateFormat dataFormat =
            new SimpleDateFormat("mm:ss.SS", Locale.US);                  //経過時間表示用のデータフォーマット
    /**
     * Shows remaining time as mm:ss, and "Wake Up!" after the countdown ends.
     */
    private TextView timerText;                                               //経過時間表示用のテキストビュー
    /**
     * Background container that both fade tasks recolour; assigned at the end of onCreate.
     */
    LinearLayout back;


    Typeface mTf;


    int mojisize1;      //タイマー用文字サイズ
    int mojisize2;      //ボタン用文字サイズ
    int Height;         //画面サイズ
    int Width;

    String count;
    /**
     * Derived from the "count" extra: "05" parses to 5, times 60 times 1000 gives 300000 ms.
     */
    long countNumber; //分をミリ秒に変換した値
    CountDown countDown;


    /**
     * Static; it is 1 after start and 0 after stop or destroy. The back key reads it to choose
     * between finishing and moving to the background, so a running countdown keeps going.
     */
    static int flag = 0; //ボタンの状態を制御するためのフラグとして使用


    //モーター動作用
    static Vibrator mVibrator;
    /**
     * Wait 0 ms, then vibrate 10 s; with repeat index 0 the pair loops, so vibration continues
     * until cancel() is called.
     */
    long[] pattern = {0, 10 * 1000};  //モーター動作のタイミング(ミリ秒) {無振動, 振動, 無振動, 振動・・・}


    //アクティビティ開始時に最初に呼ばれるメソッド//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);


        //カウント、アラームセットのインテント取得
        Intent intent = getIntent();
        // Text from the entry screen, one or two digits, parsed below as minutes.
        count = intent.getStringExtra("count");



        //カスタムフォントの読み込み
        mTf = Typeface.createFromAsset(this.getAssets(), "Capsuula.ttf");

        //モーターの準備
        mVibrator = (Vibrator) TimerActivity.this.getSystemService(VIBRATOR_SERVICE);

        //単位変換：分→ミリ秒
        countNumber = Integer.parseInt(count)*60*1000;

        //画面サイズの取得

        WindowManager wm = (WindowManager) this.getApplication().getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point pt = new Point();
        disp.getSize(pt);

        Height = pt.y;      //高さを取り出して代入
        Width = pt.x;      //幅を取り出して代入

        // At a height of 1920 px the timer text gets 64 and the buttons 14.
        mojisize1 = Height / 30;//大きな文字の場合/タイマーの文字
        mojisize2 = Height / 130;//小さな文字の場合/ボタンの文字

        //Buttonの設定
        Button start_button = findViewById(R.id.start_button);//スタートボタン
        Button stop_button = findViewById(R.id.stop_button);//ストップボタン
        start_button.setTextSize(mojisize2);
        stop_button.setTextSize(mojisize2);

        //
        // Textviewの設定
        //
        timerText = findViewById(R.id.timer);


        //フォーマットに沿って0ミリ秒を表示します
        timerText.setText(dataFormat.format(0));

        timerText.setTypeface(mTf);
        timerText.setTextSize(mojisize1);

        // カウントダウンタイマーのコンストラクタ
        // 第一引数 : startTime[ms]
        // 第二引数 : 内部で処理単位にするインターバル時間[ms]
        countDown = new CountDown(countNumber, 10);

        // Whole minutes and leftover seconds of the full duration; 300000 ms gives 5 and 0, shown
        // as "05:00" in place of the zero time set just above.
        final long mmm = countNumber / 1000 / 60;
        final long sss = countNumber / 1000 % 60;

        timerText.setText(String.format("%1$02d:%2$02d", mmm, sss));

        //スタートボタンのクリックイベント
        start_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While flag is 1 the back key sends the task to the background instead of
                // finishing.
                flag = 1;

                // The countdown was built with a 10 ms interval, so onTick fires roughly every 10
                // ms from here.
                countDown.start();

                // The Handler is created on the main thread during the click, so posts reach the
                // UI thread; the Timer runs its task on its own thread, which must not touch views
                // directly.
                Handler handler = new Handler();
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    int count = 0;
                    int red = 0;
                    int green = 0;
                    int blue = 0;

                    @Override
                    public void run() {
                        // UIに反映する
                        handler.post(new Runnable() {
                            public void run() {

                                // Each step draws and then raises red, green and blue until they
                                // reach 57, 29 and 7; the last colour drawn is rgb(32, 116, 96),
                                // starting from rgb(88, 145, 103).
                                if (red >= 57 && green >= 29 && blue >= 7) {
                                    // Cancelling the Timer, not only this task, also ends
                                    // its thread.
                                    timer.cancel();
                                } else {
                                    back.setBackgroundColor(Color.rgb(88 - red, 145 - green, 103 - blue));

                                    if (red <= 56) red++;
                                    if (green <= 28) green++;
                                    if (blue <= 6) blue++;
                                }
                            }
                        });
                    }
                };

                // Steps run every 10 ms, so the 57 drawn steps take about 0.57 s.
                timer.scheduleAtFixedRate(task, 0, 10);
            }
        });

        //ストップボタンのクリックイベント
        stop_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the flag lets the back key finish the screen again.
                flag = 0;
                mVibrator.cancel();     // バイブレーションを止める.

                countDown.cancel(); // カウントダウンを止める

                // Resets the display to the full duration, e.g. "05:00", rather than the time left
                // when stopped.
                final long mmm = countNumber / 1000 / 60;
                final long sss = countNumber / 1000 % 60;

                timerText.setText(String.format("%1$02d:%2$02d", mmm, sss));

                //色の変更


                Handler handler = new Handler();
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    int count = 0;
                    int red = 0;
                    int green = 0;
                    int blue = 0;

                    @Override
                    public void run() {
                        // UIに反映する
                        handler.post(new Runnable() {
                            public void run() {

                                if (red >= 57 && green >= 29 && blue >= 7) {
                                    timer.cancel();
                                } else {
                                    // Mirror of the start fade: it runs from rgb(32, 116, 96) back
                                    // up to rgb(88, 145, 103) over 57 steps.
                                    back.setBackgroundColor(Color.rgb(red + 32, green + 116, blue + 96));

                                    if (red <= 56) red++;
                                    if (green <= 28) green++;
                                    if (blue <= 6) blue++;
                                }
                            }
                        });
                    }
                };

                timer.scheduleAtFixedRate(task, 0, 10);
            }
        });

        // The click handlers read back only when they run, which is after onCreate has returned,
        // so assigning it last still serves them.
        back = findViewById(R.id.back);
    }

    //カウントダウンタイマーのクラス
    class CountDown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        CountDown(long millisInFuture, long countDownInterval) {
            // Both values are in milliseconds; here they are the full duration and 10.
            super(millisInFuture, countDownInterval);
        }

        /**
         * Seconds are truncated: 425300 ms left gives 7 minutes and 5 seconds, shown as "07:05";
         * with 10 ms ticks most updates rewrite the same text.
         */
        public void onTick(long millisUntilFinished) {

            final long mmm = millisUntilFinished / 1000 / 60;
            final long sss = millisUntilFinished / 1000 % 60;

            //UIの値を更新
            timerText.setText(String.format("%1$02d:%2$02d", mmm, sss));

        }

        //カウントダウン終了時の処理
        public void onFinish() {

            // Android 8、API 26以上は通知チャンネルが必要
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // From API 26 a notification needs a channel, so one is created here before
                // posting.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // チャンネル設定
                String channelId = getString(R.string.app_name);
                // The channel id is the app name; creating a channel with an id that already
                // exists does not add a second one.
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(channelId);
                // 通知チャンネルを作成
                notificationManager.createNotificationChannel(channel);

                // 通知をタップ時の動作
                Intent intent = new Intent(TimerActivity.this, TimerActivity.class);
                // The extra lets a new TimerActivity rebuild the same duration; SINGLE_TOP reuses
                // an instance already on top instead of stacking another.
                intent.putExtra("count", count);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // With request code 0 and FLAG_UPDATE_CURRENT, a later finish updates the same
                // pending intent, and FLAG_ONE_SHOT lets it be used once.
                PendingIntent pendingIntent = PendingIntent.getActivity(TimerActivity.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                // 通知を作成
                Notification notification = new Notification.Builder(TimerActivity.this, channelId)
                        .setContentTitle("BooBooTimer通知")  // タイトル
                        .setContentText("時間です！起きましょう！")
                        // 表示文
                        .setSmallIcon(R.drawable.icon_)
                        // アイコン
                        .setContentIntent(pendingIntent)
                        // 通知タップ時の動作
                        .build();
                // Id 0 means a later finish replaces this notification rather than adding another.
                notificationManager.notify(0, notification);

                timerText.setText("Wake Up!");
                // Vibration repeats until the stop button cancels it.
                mVibrator.vibrate(pattern, 0);    //第２引数は、パターン配列のインデックスで繰り返し

            }else{
            // 通知への処理
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(TimerActivity.this, "MyChannel_Id");
            // Below API 26 the channel id passed to the builder has no effect.
            builder.setSmallIcon(R.drawable.icon_);
            builder.setContentTitle("BooBooTimer通知");
            builder.setContentText("時間です！起きましょう！");

            Intent intent = new Intent(TimerActivity.this, TimerActivity.class);//notificationを渡すためのintent
            intent.putExtra("count", count);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(TimerActivity.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(contentIntent);
            // Tapping dismisses this notification.
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, notification);

            timerText.setText("Wake Up!");
            mVibrator.vibrate(pattern, 0);    //第２引数は、パターン配列のインデックスで繰り返し
            }
            }


    }


    // A screen destroyed, also on rotation, cancels its countdown, so no alarm fires from a screen
    // that is gone; the next screen starts stopped.
    @Override
    protected void onDestroy() {
        countDown.cancel();
        flag = 0;
        super.onDestroy();
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves by timer state, read from the static flag.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // バックキーの処理

            if(flag == 0){		//タイマーが動いていないとき
                finish();		//アクティビティの終了
            }else{
            // The activity stays alive in the background, so its countdown keeps running and can
            // still fire.
            moveTaskToBack(true);	//タスクをバックグラウンドへ移す
            }

            // The back press is already handled above, so the default back behaviour is not
            // invoked.
            return false;
		}

        return super.onKeyDown(keyCode, event);
    }



}
