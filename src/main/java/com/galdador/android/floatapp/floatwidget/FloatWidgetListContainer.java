/*
 * Lists every installed app widget provider as a vertical column of TextViews, each tagged with a
 * PendingAddWidgetInfo for its provider. A tap allocates a widget id from the host started in the
 * constructor and binds the provider to it if the system allows. It then places a new host view in
 * a fresh FloatWidgetContainer, and a refused bind releases the id. The constructor also fills
 * wmParams, public window layout parameters for a non-focusable floating window anchored at the
 * top left.
 */
package com.galdador.android.floatapp.floatwidget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.android.floatapp.recent.R;
import com.galdador.android.pip.common.FloatWidgetContainer;

import java.util.List;

public class FloatWidgetListContainer extends LinearLayout implements View.OnClickListener {
  private AppWidgetManager mAppWidgetManager;
  private LauncherAppWidgetHost mAppWidgetHost;
  /**
   * Field initializers run after super() and before the constructor body, so wm is ready when
   * initWindowLayoutParams reads the display.
   */
  private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
  public WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
  public FloatWidgetListContainer(Context context) {
    this(context, null);
  }
  
  public FloatWidgetListContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public FloatWidgetListContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initWindowLayoutParams();
    mAppWidgetHost = new LauncherAppWidgetHost(getContext(), 2048);
    mAppWidgetHost.startListening();
    // Must be set before LoadAllWidget, which asks it for the installed providers.
    mAppWidgetManager = AppWidgetManager.getInstance(getContext());
    setOrientation(LinearLayout.VERTICAL);
    LoadAllWidget();
  }
  
  private void LoadAllWidget() {
    List<AppWidgetProviderInfo> widgets = mAppWidgetManager.getInstalledProviders();
    for(int i = 0; i < widgets.size(); i++) {
      TextView text = new TextView(getContext());
      PendingAddWidgetInfo createItemInfo = new PendingAddWidgetInfo(widgets.get(i), null, null);
      text.setText(widgets.get(i).label);
      // The tag is how onClick gets back to the provider; the label is only display text.
      text.setTag(createItemInfo);
      text.setOnClickListener(this);
      addView(text);
    }
    
  }
  
  private void initWindowLayoutParams() {
    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    wmParams.format = PixelFormat.RGBA_8888;
    wmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    wmParams.gravity = Gravity.LEFT | Gravity.TOP;

    final int pw = getContext().getResources().getDimensionPixelOffset(R.dimen.float_window_width);
    final Display d = wm.getDefaultDisplay();

    // Offsets the window so that one float_window_width wide would sit centred: a 1080-pixel
    // display and a 600-pixel dimension give x = 240.
    wmParams.x = (d.getWidth() - pw) / 2;

    wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    wmParams.setTitle("AcerFloatApp");
    wmParams.token = getWindowToken();

  }
  
  @Override
  public void onClick(View v) {
    TextView textView = (TextView)v;
    final PendingAddWidgetInfo createItemInfo = (PendingAddWidgetInfo) textView.getTag();
    // A fresh id is allocated on every tap, before binding is tried.
    final int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
    if(createItemInfo == null) {
      Log.v("test", "NULL");
    }
    Bundle options = createItemInfo.bindOptions;
    boolean success = false;

    // Bind options, when present, go through the overload that takes them.
    if (options != null) {
        success = mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
                createItemInfo.componentName, options);
    } else {
        success = mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
                createItemInfo.componentName);
    }
    Log.v("test", "success=" + success);
    // An id that could not be bound is given back and nothing floats.
    if (!success) {
      mAppWidgetHost.deleteAppWidgetId(appWidgetId);
      return;
    }
    AppWidgetHostView hostView = mAppWidgetHost.createView(getContext(), appWidgetId, createItemInfo.info);
    // The host view is built and then set up with the same id and provider info.
    hostView.setAppWidget(appWidgetId, createItemInfo.info);
    FloatWidgetContainer widgetContainer = new FloatWidgetContainer(getContext());
    widgetContainer.addWidgetView(hostView);
  }
  
}
