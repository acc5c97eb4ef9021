/*
 * A popup calculator keypad for entering a money amount: create inflates a layout sized to the
 * screen, wires the digit, dot, delete, operator and equals keys to onClick and attaches the
 * layout to parent. Digit keys edit the display string through appendDigit, which range-checks it
 * and then lets normalizeDisplay trim it to two decimals and sixteen characters. Operator keys go
 * through applyOperator, and both operators and equals fold the entry into accumulator with
 * applyPendingOperation. The steps share display, accumulator, pendingOperator and newInput, where
 * newInput means the next digit starts a fresh number; after each change the listener gets the
 * parsed display through onProgress, and dismiss reports onComplete.
 */
package com.lanreVex;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanreVex.widget.PickerBase;

public final class MoneyKeypadView extends PickerBase implements View.OnClickListener {

    // 控件
    private ViewGroup parent = null;
    private Context context = null;
    /**
     * Inflated keypad root; show adds it to parent, and getSize reports its height, or 0 while it
     * is null.
     */
    private LinearLayout keypadLayout = null;
    // 状态
    private String display = ""; // 输入时控制台的显示
    private boolean newInput = true; // 是否是新的输入，应为空格
    private boolean animated; // 是否伴有动画效果
    private int pendingOperator = 0; // 运算符：0 无，1 加，2 减，3 乘，4 除
    /**
     * Running left-hand value of the calculation; create seeds it with the starting amount, and
     * normalizeDisplay overwrites it from the display whenever it cuts the text.
     */
    private double accumulator = 0;
    // callback
    ProgressCallback listener = null;

    /**
     * Builds the keypad and shows it at once, so callers get it already attached to parent. A
     * whole amount is shown without a fraction, e.g. 25.0 becomes "25", while 25.5 stays "25.5"
     * through Double.toString; newInput starts true, so the first digit replaces that text.
     */
    public static MoneyKeypadView create(ViewGroup parent, Context context, double money, boolean animated) {
        MoneyKeypadView view = new MoneyKeypadView();

        view.context = context;
        view.parent = parent;
        view.animated = animated;
        view.accumulator = money;
        if (view.accumulator - ((long) view.accumulator) == 0)  {
            view.display = Long.toString((long) view.accumulator);
        } else {
            view.display = Double.toString(view.accumulator);
        }

        // 根据分辨率，选择载入不同的布局
        final LayoutInflater inflater = (LayoutInflater) view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DisplayMetrics dm = MyApp.appContext.getResources().getDisplayMetrics();
        // Both sides over 320 pixels get the full layout, both over 240 get the HVGA layout,
        // anything else the QVGA one; e.g. 320x480 fails the 320 test on its width and gets the
        // HVGA layout.
        if (dm.heightPixels > 240 && dm.widthPixels > 240) {
            if (dm.heightPixels > 320 && dm.widthPixels > 320) {
                view.keypadLayout = (LinearLayout) inflater.inflate(R.layout.choose_money_view, null);
            } else {
                view.keypadLayout = (LinearLayout) inflater.inflate(R.layout.choose_money_view_for_hvga, null);
            }
        } else {
            view.keypadLayout = (LinearLayout) inflater.inflate(R.layout.choose_money_view_for_qvga, null);
        }
        view.keypadLayout.findViewById(R.id.btnDot).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn0).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn1).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn2).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn3).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn4).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn5).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn6).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn7).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn8).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btn9).setOnClickListener(view);
        LinearLayout delBtn = (LinearLayout) view.keypadLayout.findViewById(R.id.btnDel);
        delBtn.setOnClickListener(view);
        delBtn.setOnLongClickListener(new KeypadDeleteLongClickListener(view));
        view.keypadLayout.findViewById(R.id.btnPlus).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btnMinus).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btnMult).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btnDivi).setOnClickListener(view);
        view.keypadLayout.findViewById(R.id.btnEqual).setOnClickListener(view);

        view.show();

        return view;
    }

    /**
     * String.valueOf keeps a decimal part, so a whole result shows as e.g. "3.0".
     */
    private void setDisplay(double v) {
        display = String.valueOf(v);
    }

    /**
     * Records operator op (1 add to 4 divide) after folding the current entry into accumulator. If
     * nothing was typed since the last operator or result, or the display is empty, it only
     * replaces the pending operator, so pressing + then - means subtract. With no pending operator
     * the entry becomes accumulator; otherwise the pending operation runs first, e.g. 5 + 3 then ×
     * leaves accumulator 8, display "8.0" and multiply pending.
     */
    private void applyOperator(int op) {
        if (newInput || display == null || display.length() <= 0)
        {
            // undergoing or just finished an operation
            pendingOperator = op;
            return;
        }

        // has previous operation
        double rhs = Double.parseDouble(display);
        if (pendingOperator == 0) {
            accumulator = rhs;
            if (op != 0) {
                // pending next operator
                pendingOperator = op;
                newInput = true;
            }
        } else {
            // do last operation first
            boolean succ = applyPendingOperation(rhs);
            // pendingOperator is cleared only for an unknown code, so this normally holds; when a
            // divide by zero fails, succ is false, divide stays pending and the display shows the
            // unchanged accumulator.
            if (pendingOperator != 0) {
                // have not finished an operation
                if (succ) {
                    pendingOperator = op;
                }
                newInput = true;
                setDisplay(accumulator);
                notifyListener();
            }
        }
    }

    /**
     * Applies one key to the display string: a digit, "." or "-", which flips the sign of a
     * non-zero value. With no pending operator a new entry discards accumulator, since the typed
     * number replaces it; on newInput the display starts empty so the first digit replaces the
     * shown result.
     */
    private void appendDigit(String digit) {
        if (pendingOperator == 0) {
            accumulator = 0;
        }
        if (newInput) {
            display = "";
            newInput = false;
        }

        // 保存旧值，超出范围时还原
        String oldDisplay = new String(this.display);
        if (digit.equals(".")) {
            // 小数点
            if (display != null && display.length() > 0
                    && display.indexOf(".") < 0) {
                // 显示不为空，并且还没有输入小数点，则加上小数点
                display += digit;
            } else if (display.indexOf(".") < 0) {
                display = "0."; // 从头输入小数点
            } else {
                // A second dot is ignored; returning here skips normalizeDisplay and the listener.
                return;
            }
        } else {
            if (display != null && display.length() > 0) {
                // 显示不为空，则把新的数字加到控制台
                if (digit.equals("-")) {
                    // + - 号
                    double lhs = Double.parseDouble(display);
                    if (lhs > 0) {
                        display = "-" + display;
                    } else if (lhs < 0) {
                        // Dropping the leading minus makes a negative value positive again.
                        display = display.substring(1);
                    } else {
                        // 为0的话，+-号没有意义
                    }
                } else {
                    display += digit;
                }
            } else {
                // 刚开始的时候如果是 + - 号，这选择忽略
                if (!digit.equals("-")) {
                    display = digit;
                }
            }
        }

        // 验证输入的数据是否合法
        if (display.length() > 0) {
            // Bounds come from NumberLimits; on a violation the method returns before normalizing,
            // so the listener is not called for the rejected key.
            double tmpMoney = Double.parseDouble(display);
            if (tmpMoney > NumberLimits.MAX_VALUE
                    || tmpMoney < NumberLimits.MIN_VALUE) {
                // 大于可输入的最大值后还原
                display = oldDisplay;
                return;
            }
        }
        // Normalizing before notifying means the listener sees the trimmed value; after reset the
        // display is "0", so typing 2 gives "02", which becomes "2".
        normalizeDisplay();
        notifyListener();
    }

    /**
     * Folds rhs into accumulator with the pending operator and returns false only for division by
     * zero, which shows a prompt and leaves accumulator as it was. An unknown operator code clears
     * pendingOperator. Results outside NumberLimits are clamped to the nearest bound with a
     * message, so multiplying past MAX_VALUE yields MAX_VALUE, and the method still returns true.
     */
    private boolean applyPendingOperation(double rhs) {
        switch (pendingOperator) {
            case 1:
                accumulator += rhs;
                break;
            case 2:
                accumulator -= rhs;
                break;
            case 3:
                accumulator *= rhs;
                break;
            case 4:
                if (rhs == 0) {
                    // 除数不能为0
                    AppUtils.showAnimationWithMessage(context, null, -1, null,
                            R.string.divideZeroPrompt);
                    return false;
                } else {
                    accumulator /= rhs;
                    break;
                }
            default:
                // clear stick-on operators
                pendingOperator = 0;
                break;
        }
        if (accumulator > NumberLimits.MAX_VALUE) {
            accumulator =  NumberLimits.MAX_VALUE;
            AppUtils.showAnimationWithMessage(context, null, -1, null,
                    R.string.txtMoneyDecimalsLimit);
        } else if (accumulator < NumberLimits.MIN_VALUE) {
            accumulator =  NumberLimits.MIN_VALUE;
            AppUtils.showAnimationWithMessage(context, null, -1, null,
                    R.string.txtMoneyDecimalsLimit);
        }
        return true;
    }

    /**
     * Shows zero with no pending operator; newInput is false, so the next digit appends to "0" and
     * normalizeDisplay then strips that zero.
     */
    final void reset() {
        accumulator = 0;
        display = "0";
        pendingOperator = 0;
        newInput = false;
    }
    /**
     * Parses display on every call, so display must hold a number; each call in this class follows
     * normalizeDisplay or setDisplay.
     */
    final void notifyListener() {
        if (listener != null) {
            listener.onProgress(Double.parseDouble(display));
        }
    }

    /**
     * Returns false only when it had to reset an over-long number. It drops one leading zero
     * unless that zero sits before the decimal point, cuts to two decimals and caps the text at
     * sixteen characters, setting accumulator from display after each cut. E.g. "0.125" keeps its
     * zero and becomes "0.12", while "07" becomes "7".
     */
    private boolean normalizeDisplay() {
        // 显示处理
        if (display == null || display.length() == 0) {
            display = "0";
        }
        int idx = display.indexOf(".");
        if (display.length() > 1 && display.substring(0, 1).equals("0") && (idx < 0 || idx - 1 != 0)) {
            display = display.substring(1);
        }

        // 最多保留两位小数
        if (idx > 0) {
            // length minus idx counts the dot plus the decimals, so this fires with two or more
            // decimals, and cutting at idx + 3 keeps exactly two, e.g. "1.239" becomes "1.23".
            if (display.length() - idx > 2) {
                display = display.substring(0, idx + 3);
                accumulator = Double.parseDouble(display);
            }
        }
        // 长度不能超过16位
        if (display.length() > 16 ) {
            // 判断是否有小数位
            idx = display.indexOf(".");
            // With no dot, or a dot past position 16, shortening would change the integer part, so
            // the keypad shakes, shows the limit message and resets to zero.
            if (idx < 0 || idx > 16) {
                AppUtils.showAnimationWithMessage(context, null, R.anim.shake,
                        null, R.string.txtMoneyDecimalsLimit);
                reset();
                return false;
            }

            // Otherwise trailing characters are dropped until sixteen remain, and a dot left at
            // the end goes too, e.g. the 17-character "12345678901234.56" becomes
            // "12345678901234.5".
            while (display.length() > 16) {
                display = display.substring(0, display.length() - 1);
            }
            if (display.length() - 1 == display.indexOf(".")) {
                display = display.substring(0, display.length() - 1);
            }
            accumulator = Double.parseDouble(display);
        }
        return true;
    }

    /**
     * Attaches the keypad to parent at full width and, when animated, sets the popup_frame
     * animation on the calFrame child with a listener that holds this view.
     */
    @Override
    public final void show() {
        super.show();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.keypadLayout.setLayoutParams(lp);
        this.parent.addView(this.keypadLayout);

        if (this.animated) {
            LinearLayout unionView = (LinearLayout) this.keypadLayout.findViewById(R.id.calFrame);
            Animation aniCal = AnimationUtils.loadAnimation(this.context, R.anim.popup_frame);
            aniCal.setAnimationListener(new KeypadAnimationListener(this));
            unionView.setAnimation(aniCal);
        }
    }
    public final void setListener(ProgressCallback listener) {
        this.listener = listener;
    }
    /**
     * Clears all of parent's children, not only the keypad, then tells the listener that entry is
     * complete.
     */
    @Override
    public final void dismiss(boolean animated) {
        super.dismiss(animated);
        this.parent.removeAllViews();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This pins parent to the bottom, so parent must sit inside a RelativeLayout.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.parent.setLayoutParams(lp);
        if (listener != null) {
            listener.onComplete();
        }
    }
    /**
     * getHeight is also 0 until the layout has been measured and laid out.
     */
    @Override
    public final int getSize() {
        return this.keypadLayout == null ? 0 : this.keypadLayout.getHeight();
    }

    /**
     * Digits and dot go to appendDigit and the operators to applyOperator with codes 1 to 4;
     * delete and equals are handled inline.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // 输入数字
            case R.id.btn1:
                appendDigit("1");
                break;
            case R.id.btn2:
                appendDigit("2");
                break;
            case R.id.btn3:
                appendDigit("3");
                break;
            case R.id.btn4:
                appendDigit("4");
                break;
            case R.id.btn5:
                appendDigit("5");
                break;
            case R.id.btn6:
                appendDigit("6");
                break;
            case R.id.btn7:
                appendDigit("7");
                break;
            case R.id.btn8:
                appendDigit("8");
                break;
            case R.id.btn9:
                appendDigit("9");
                break;
            case R.id.btn0:
                appendDigit("0");
                break;
            case R.id.btnDot:
                appendDigit(".");
                break;
            case R.id.btnDel:
                // 退格
                if (display != null && display.length() > 0) {
                    // Deleting right after an operator or result clears the whole entry and the
                    // pending operator instead of one character.
                    if (newInput) {
                        reset();
                    } else {
                        int dellength = 1; // 一次删除一位字符，但是对“.”要特殊对待
                        // A trailing dot is removed together with the digit before it, e.g. "12."
                        // becomes "1".
                        if(display.charAt(display.length() - 1) == '.')  {
                            dellength = 2;
                        }
                        // Removing the last characters leaves "0" rather than an empty display,
                        // e.g. "5" becomes "0".
                        if (display.length() == dellength) {
                            display = "0";
                        } else {
                            display = display.substring(0, display.length() - dellength);
                        }
                    }

                    normalizeDisplay();
                    notifyListener();
                }
                break;
            case R.id.btnEqual:
                // 计算结果
                if (newInput) {
                    // ignore new input operation, just clear the operator
                    pendingOperator = 0;
                    break;
                }

                // An empty display counts as 0 for the calculation.
                double rhs = 0;
                if (display != null && display.length() > 0) {
                    rhs = Double.parseDouble(display);
                } else {
                    display = "0";
                }
                if (pendingOperator != 0) {
                    // need to do last operation first
                    boolean succ = applyPendingOperation(rhs);
                    // After a failed divide by zero the divide stays pending, so typing a new
                    // divisor and pressing equals again completes it.
                    if (succ) {
                        pendingOperator = 0;
                    }
                    newInput = true;
                    setDisplay(accumulator);
                    notifyListener();
                }

                break;
            case R.id.btnPlus:
                // 加号
                applyOperator(1);
                break;
            case R.id.btnMinus:
                // 减号
                applyOperator(2);
                break;
            case R.id.btnMult:
                // 乘号
                applyOperator(3);
                break;
            case R.id.btnDivi:
                // 除号
                applyOperator(4);
                break;
            default:
                break;
        }
    }
}
