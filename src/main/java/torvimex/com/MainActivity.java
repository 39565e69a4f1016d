/*
 * A two-digit minute entry screen that hands its value to a countdown timer. One shared
 * ButtonListener receives every digit tap and appends the digit to the formula TextView. The
 * static counter `number` caps input at two digits. The same listener installs the enter and
 * delete handlers: enter starts TimerActivity with the displayed text, and delete clears it.
 * onCreate sizes fonts from the screen height, wires the ten digit buttons and resets the counter,
 * and the back key resets it again before finishing.
 */
package torvimex.com;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    //グローバル変数宣言//

    ImageView delete_btn;//数字・演算子ボタン系
    Button zero_btn;
    Button one_btn;
    Button two_btn;
    Button three_btn;
    Button four_btn;
    Button five_btn;
    Button six_btn;
    Button seven_btn;
    Button eight_btn;
    Button nine_btn;
    ImageView enter_btn;
    /**
     * Display of the typed digits; its text, not any separate field, is what enter sends as the
     * minute count.
     */
    TextView tvFormula;


    /**
     * One instance serves all ten digit buttons and tells them apart by view id in onClick.
     */
    private class ButtonListener implements View.OnClickListener {
        private List<BigDecimal> _numList = new ArrayList<>();
        private List<Character> _opeList = new ArrayList<>();
        private String _inputValue = "";

        public void onClick(View v) {
            //計算機っぽくするためのTextView
            tvFormula.setTextSize(mojisize2);
            tvFormula.setTypeface(mTf);

            // The enter and delete views get their icons and click handlers only inside a digit
            // tap, so until the first digit is pressed no handler from this class is attached to
            // them.
            delete_btn = findViewById(R.id.btDel);
            enter_btn = findViewById(R.id.btEnter);

            delete_btn.setImageResource(R.drawable.ng);
            enter_btn.setImageResource(R.drawable.ok);

            // Enter acts only when at least one digit has been typed since the last clear; for
            // example taps on 0 then 5 send "05", which TimerActivity parses as 5 minutes.
            enter_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick (View arg0) {
                    if(number > 0) {
                        Intent i = new Intent(MainActivity.this, TimerActivity.class);
                        i.putExtra("count", tvFormula.getText().toString());
                        startActivity(i);
                    }
                }
            });

            // Clearing resets both the display and the counter, so two more digits can be typed
            // afterwards.
            delete_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick (View arg0) {
                    if (number > 0) {
                        // Removing the drawables hides both icons until the next digit tap sets
                        // them again above.
                        delete_btn.setImageDrawable(null);
                        enter_btn.setImageDrawable(null);
                        _inputValue = "";
                        tvFormula.setText(_inputValue);
                        // 入力をすべて消すので押下回数もリセットする
                        number = 0;
                    }
                }
            });


            // Every digit case follows one rule: it only counts and appends while fewer than two
            // digits are present, so a third tap is ignored; e.g. 1, 2, 3 leaves "12" with number
            // at 2.
            switch (v.getId()) {


                // 0
                case R.id.btZero:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '0');
                        _inputValue += "0";
                    }
                    break;

                // 1
                case R.id.btOne:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '1');
                        _inputValue += "1";
                    }
                    break;

                // 2
                case R.id.btTwo:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '2');
                        _inputValue += "2";
                    }
                    break;

                // 3
                case R.id.btThree:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '3');
                        _inputValue += "3";
                    }
                    break;

                // 4
                case R.id.btFour:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '4');
                        _inputValue += "4";
                    }
                    break;

                // 5
                case R.id.btFive:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '5');
                        _inputValue += "5";
                    }
                    break;

                // 6
                case R.id.btSix:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '6');
                        _inputValue += "6";
                    }
                    break;

                // 7
                case R.id.btSeven:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '7');
                        _inputValue += "7";
                    }
                    break;

                // 8
                case R.id.btEight:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '8');
                        _inputValue += "8";
                    }
                    break;

                // 9
                case R.id.btNine:
                    if (number < 2){
                        number++;
                        addTextView(tvFormula, '9');
                        _inputValue += "9";
                    }
                    break;




            }

        }

        // String型にcharを追加する
        private void addTextView(TextView tvInputValue, char opeChar) {
            // The digit is appended to whatever the view already shows, so the view accumulates
            // the entry; "0" followed by '5' becomes "05".
            StringBuilder displayStr = new StringBuilder(tvInputValue.getText().toString());
            displayStr.append(opeChar);
            tvInputValue.setText(displayStr);
        }

        private boolean isFourArithmeticOpe(char ope) {
            return ope == '+' | ope == '-' | ope == '/' | ope == '*';
        }


        private BigDecimal calculate() {
            BigDecimal reduceNum = new BigDecimal("0");

            // 乗算/除算を先に処理し、減算は負数の加算に置き換える
            for (int i = 0; i < _opeList.size(); i++) {
                if (_opeList.get(i) == '×' | _opeList.get(i) == '÷') {
                    BigDecimal tmp;
                    if (_opeList.get(i) == '×')
                        tmp = _numList.get(i).multiply(_numList.get(i + 1));
                    else
                        tmp = _numList.get(i).divide(_numList.get(i + 1));
                    _numList.set(i, tmp);
                    _numList.remove(i + 1);
                    _opeList.remove(i);
                    i--;
                } else if (_opeList.get(i) == '-') {
                    _opeList.set(i, '+');
                    _numList.set(i + 1, _numList.get(i + 1).negate());
                }
            }

            // 加算計算
            for (BigDecimal bigDecimal : _numList) {
                reduceNum = reduceNum.add(bigDecimal);
            }

            return reduceNum;

        }
    }

    /**
     * Pixel size of the default display, filled in onCreate and used only to scale text sizes.
     */
    int Height; //高さ
    int Width;  //幅

    Typeface mTf;

    TextView title_txt;

    int mojisize1;  //数字ボタンの文字サイズ
    int mojisize2;  //入力表示の文字サイズ
    int mojisize3;  //タイトルなどの文字サイズ



    /**
     * Static, so it is shared by every MainActivity instance and every listener; onCreate, delete
     * and the back key each set it to 0.
     */
    static int number = 0;      //ボタンを最大二回までしか押せないようにするための変数




    //アクティビティ開始時に最初に呼ばれるメソッド//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //カスタムフォントの読み込み
        mTf = Typeface.createFromAsset(this.getAssets(), "Capsuula.ttf");

        //画面サイズの取得

        WindowManager wm = (WindowManager) this.getApplication().getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point pt = new Point();
        // getSize writes the display's width and height in pixels into pt.
        disp.getSize(pt);


        Toolbar toolbar = findViewById(R.id.tool_bar);//上部のタイトル
        setSupportActionBar(toolbar);


        Height = pt.y;      //高さを取り出して代入
        Width  = pt.x;      //幅を取り出して代入


        //文字サイズの設定（画面サイズに合わせて設定）
        mojisize1 = Height / 50;//大きい文字の場合
        // Sizes scale with screen height: at 1920 px the digit buttons get 38, the display 106 and
        // the title 27, values setTextSize(float) reads as sp.
        mojisize2 = Height / 18;//計算機文字
        mojisize3 = Height / 70;//タイトル文字

        title_txt = findViewById(R.id.title);
        title_txt.setText("TorviMex");
        title_txt.setTypeface(mTf);
        title_txt.setTextSize(mojisize3);


        //数字・演算子ボタン系
        zero_btn = findViewById(R.id.btZero);
        one_btn = findViewById(R.id.btOne);
        two_btn = findViewById(R.id.btTwo);
        three_btn = findViewById(R.id.btThree);
        four_btn = findViewById(R.id.btFour);
        five_btn = findViewById(R.id.btFive);
        six_btn = findViewById(R.id.btSix);
        seven_btn = findViewById(R.id.btSeven);
        eight_btn = findViewById(R.id.btEight);
        nine_btn = findViewById(R.id.btNine);

        zero_btn.setTypeface(mTf);
        one_btn.setTypeface(mTf);
        two_btn.setTypeface(mTf);
        three_btn.setTypeface(mTf);
        four_btn.setTypeface(mTf);
        five_btn.setTypeface(mTf);
        six_btn.setTypeface(mTf);
        seven_btn.setTypeface(mTf);
        eight_btn.setTypeface(mTf);
        nine_btn.setTypeface(mTf);

        zero_btn.setTextSize(mojisize1);
        one_btn.setTextSize(mojisize1);
        two_btn.setTextSize(mojisize1);
        three_btn.setTextSize(mojisize1);
        four_btn.setTextSize(mojisize1);
        five_btn.setTextSize(mojisize1);
        six_btn.setTextSize(mojisize1);
        seven_btn.setTextSize(mojisize1);
        eight_btn.setTextSize(mojisize1);
        nine_btn.setTextSize(mojisize1);

        // 各ボタンにリスナを設定する
        ButtonListener listener = new ButtonListener();
        // The same listener object is attached to each digit, so its per-tap state is shared
        // across buttons.
        zero_btn.setOnClickListener(listener);
        one_btn.setOnClickListener(listener);
        two_btn.setOnClickListener(listener);
        three_btn.setOnClickListener(listener);
        four_btn.setOnClickListener(listener);
        five_btn.setOnClickListener(listener);
        six_btn.setOnClickListener(listener);
        seven_btn.setOnClickListener(listener);
        eight_btn.setOnClickListener(listener);
        nine_btn.setOnClickListener(listener);



        // Unit label beside the entry; the number typed here is read as minutes on the timer
        // screen.
        TextView min = findViewById(R.id.min);
        min.setTextSize(mojisize3);
        min.setTypeface(mTf);
        min.setText("min");



        //入力した分数の表示
        tvFormula = findViewById(R.id.tvFormula);
        // A new screen, also one recreated on rotation, starts with an empty display, so the
        // static count starts again from 0.
        number = 0;

    }










    //＊＊バックボタンの処理＊＊//
    //戻るボタンが押された場合は通常の処理を行わず、入力回数をリセットして終了する//
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back clears the digit count before finishing so the next MainActivity starts from zero
        // even though the field is static.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            number = 0;         //ボタンを最大二回までしか押せないようにするための変数で、バックボタンを押した時点で失効させる
            finish();           //アクティビティの終了
            // Returning false after finish() leaves the event unconsumed, but the activity is
            // already finishing.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
