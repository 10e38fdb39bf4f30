/*
 * Base for the wizard screens. On creation it puts a centred custom logo view in the action bar,
 * beside the title and an Up arrow, and it handles Up by navigating to the parent activity in the
 * same task. Subclasses call compensateScreenHeader after setting their layout. That registers a
 * global-layout listener which moves a content view so it sits vertically centred on the whole
 * display rather than below the header.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.wizard.FragmentActivityWithKeyBoard;

public class BackBehaviorBaseActivity extends FragmentActivityWithKeyBoard {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass has called setContentView; subclasses may call
        // configureActionBar again once their layout is set.
        configureActionBar();
    }

    protected void configureActionBar(){
        ActionBar actionBar = getActionBar();
        View abCustomView = getLayoutInflater().inflate(R.layout.wizard_logo_layout, null, true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams( ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT );
        lp.gravity = Gravity.CENTER;
        actionBar.setCustomView(abCustomView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * The layout must contain a view with id wizContent, because findViewById returning null here
     * would fail on getViewTreeObserver.
     */
    protected void compensateScreenHeader(){
        View contentView = findViewById(R.id.wizContent);
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutCenterAligner(R.id.wizContent));
    }

    /**
     * Works like the version above for any view id, and does nothing when the layout has no such
     * view.
     */
    protected void compensateScreenHeader(int iLayout){
        View contentView = this.findViewById(iLayout);
        if(contentView != null) {
            ViewTreeObserver vto = contentView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new LayoutCenterAligner(iLayout));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                NavUtils.getParentActivityName(this);
                // Returning true below marks the Up press as consumed.
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }

    /**
     * Global-layout listener that recomputes the view's Y on every layout pass. Moving the view
     * shifts its screen position and getY by the same amount, so later passes settle on the same
     * value.
     */
    class LayoutCenterAligner implements ViewTreeObserver.OnGlobalLayoutListener {
        int m_iLayoutToAlign;
        public LayoutCenterAligner(int iLayoutToAlign){
            m_iLayoutToAlign = iLayoutToAlign;
        }
        @Override
        public void onGlobalLayout() {
            View contentView = findViewById(m_iLayoutToAlign);
            if(contentView != null) {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int[] pAbsoluteCoords = new int[2];
                contentView.getLocationOnScreen(pAbsoluteCoords);
                float contentY = contentView.getY();
                float contentHeight = contentView.getHeight();
                // pAbsoluteCoords[1] - contentY is where the parent starts on screen, and
                // subtracting it turns a screen-centred top into a parent-relative Y. Example: a
                // 1280 px display, a 600 px view, screen top 300 and getY 100 give a parent offset
                // of 200 and newY = 340 - 200 = 140, which puts the view's screen top at 340.
                float newY = (display.getHeight() - contentHeight) / 2 - (pAbsoluteCoords[1] - contentY);
                contentView.setY(newY);
            }
        }
    }
}
