/*
 * Shows a month calendar in a full-width popup with an OK button and reports the user's choices
 * through CalenarListener. The constructor inflates the layout and wires the calendar view's
 * callbacks at once, so a listener can be set afterwards. Day clicks and month scrolls are
 * forwarded to the listener and each overwrites _time; the OK button dismisses the popup and
 * reports _time as a Date. Showing and dismissing run a 200 ms fade and scale animation on the
 * content view.
 */
package com.hc.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.PopupWindow;

import com.hc.sleepmgr.R;
import com.hc.view.calendar.CompactCalendarView;
import com.hc.view.calendar.CompactCalendarView.CompactCalendarViewListener;
import com.hc.view.calendar.Model;

import java.util.Date;

public class CalendarUtils implements OnClickListener
{

    Context _activityContext;

    PopupWindow _popupView;
    private CompactCalendarView _compactCalendarView;
    private View _view;
    private Button btn_ok;
    private CalenarListener _calendarListener;
    /**
     * Last chosen moment in milliseconds. It starts at construction time and is replaced by each
     * day click or month scroll, so the later of the two wins.
     */
    private long _time = System.currentTimeMillis();

    public CalendarUtils(Context activityContext)
    {
        _activityContext = activityContext;
        init();
    }

    @Override
    public void onClick(View v)
    {
        // The popup closes before the listener sees the date. If no day was clicked and no month
        // scrolled, _time still holds the time this object was created.
        dissPopuWindow();
        if (_calendarListener != null)
        {
            _calendarListener.onClickOk(new Date(_time));
        }
    }

    public void init()
    {
        // Inflates without a parent. The popup fills the screen width, and its height is 290 dp
        // converted with the app's density, for example 580 px at density 2.
        _view = LayoutInflater.from(_activityContext).inflate(R.layout.calendar, null);
        // 设置popwindow高度
        _popupView = new PopupWindow(_view, LayoutParams.MATCH_PARENT, AppUtils.dipToPx(290));
        // Focusable plus a non-null background lets the popup take key events and close on touches
        // outside it.
        _popupView.setFocusable(true);
        _popupView.setBackgroundDrawable(new BitmapDrawable());
        _compactCalendarView = (CompactCalendarView) _view.findViewById(R.id.compactcalendar_view);
        btn_ok = (Button) _view.findViewById(R.id.btn_ok);
        // This object is the button's click handler, which routes to onClick above.
        btn_ok.setOnClickListener(this);

        // 设置语言格式类
        _compactCalendarView.setLocale(AppUtils.languageType(_activityContext));
        // Set to display the date with 3 letters for example "Nov"
        _compactCalendarView.setUseThreeLetterAbbreviation(true);
        _compactCalendarView.setBackgroundColor(Color.GREEN);
        // when it's set to true first day of week is monday
        _compactCalendarView.setShouldShowMondayAsFirstDay(false);

        // callback
        _compactCalendarView.setListener(new CompactCalendarViewListener() {

            @Override
            public void onDayClick(Date dateClicked)
            {
                if (_calendarListener != null)
                {
                    _calendarListener.onClickDate(dateClicked);
                    
                }
                // _time is updated after the listener runs, so the listener sees the new date only
                // through its argument.
                _time = dateClicked.getTime();
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth)
            {
                if (_calendarListener != null)
                {
                    _calendarListener.scroll(firstDayOfNewMonth);
                }
                // Scrolling to another month replaces _time with that month's first day and
                // discards any day clicked before.
                _time = firstDayOfNewMonth.getTime();
            }
        });
    }
    
    /**
     * 是否点击
     * @param enable
     */
    public void setButtonEnable(boolean enable)
    {
        // Each state gets its own background drawable as well as the enabled flag.
        btn_ok.setEnabled(enable);
        if(enable)
        {
            btn_ok.setBackgroundResource(R.drawable.calendar_ok_selector);
        }
        else
        {
            btn_ok.setBackgroundResource(R.drawable.obtain_cardio_press);
        }
    }

    /**
     * showPopwondow
     * @param view
     */
    public void showPopuWindow(View view)
    {
        // The entry animation is attached before showing, so it plays when the popup's view is
        // drawn.
        setShowAnimation();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup is shown below the anchor: its screen y plus the anchor height. An anchor at y
        // = 300 that is 100 px tall puts the popup at y = 400.
        _popupView.showAtLocation(view, Gravity.TOP, location[0], location[1] + view.getHeight());
    }

    /**
     * 设置监听
     * @param calendarListener
     */
    public void setCalendarListener(CalenarListener calendarListener)
    {
        _calendarListener = calendarListener;
    }

    /*
     * Calendar接口，监听时间
     */
    public interface CalenarListener
    {
        public void onClickDate(Date date);
        
        public void onClickOk(Date date);

        public void scroll(Date date);
    }

    /**
     * 关闭popwindow
     */
    public void dissPopuWindow()
    {
        // The exit animation is attached to the content view just before dismiss.
        setDismissAnimation();
        _popupView.dismiss();
    }

    /**
     * PopuWindow是否显示
     * @return
     */
    public boolean isShow()
    {
        return _popupView.isShowing();
    }

    /**
     * 设置消失效果
     */
    private void setDismissAnimation()
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(200);
        // Shrinks to half size around the view's center while fading to half opacity, both over
        // 200 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        // false lets each child animation keep its own interpolator.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);
        _view.setAnimation(set);
    }

    /**
     * 设置初始显示数据
     * @param model
     */
    public void setModel(Model model)
    {
        _compactCalendarView.setModel(model);
    }

    /**
     * 设置显示效果
     */
    private void setShowAnimation()
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1);
        alphaAnimation.setDuration(200);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);
        _view.setAnimation(set);
    }

    public void setCurCalendar(Date date)
    {
        // The date is applied only while the popup is showing; calls made before showPopuWindow
        // have no effect.
        if(isShow())
            _compactCalendarView.setCurrentDate(date);
    }
}
