/*
 * Lets the user tap a spot on the navigation map and submit it as a via point or end point. The
 * constructor inflates the pick view and a popup widget into the parent container and wires the
 * back and confirm buttons. d() shows the view and registers a MapEventObserver, and e() hides it
 * and unregisters it. A tap flows from the observer to handleSingleClick, which turns screen
 * coordinates into a GeoPoint and hands it to the popup, and commitPickedPoint later reads a point
 * back from the popup and submits it. The static RGCacheStatus.sPickPointType decides both the
 * popup label and where the point goes.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * 选点：设置终点或途经点
 *
 */
public class PickPointSubview extends h implements View.OnClickListener {

	private Activity activity;
	private ViewGroup container;
	private View pickPointView;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private ImageButton backButton;
	private ImageButton confirmButton;
	/**
	 * commitPickedPoint takes the point to submit from this widget, not from a field of this
	 * class.
	 */
	private com.baidu.navisdk.ui.routeguide.subview.widget.b popupWidget;
	
	
	public PickPointSubview(Activity activity, ViewGroup parent, b observer) {
		this.activity = activity;
		a_4 = observer;
		container = parent;
		// Inflated with no parent and added by hand; the lookups below search the whole container,
		// so these ids must exist among its children or setOnClickListener throws
		// NullPointerException.
		pickPointView = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
		container.addView(pickPointView);
		
		popupWidget = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
		popupWidget.a(false);
		popupWidget.a(BNMapController.getInstance().getMapController());
		container.addView(popupWidget.d());
		
		titleLayout = (RelativeLayout) container.findViewById(R.id.pickpoint_title_layout);
		titleText = (TextView) container.findViewById(R.id.pickpoint_title_tv);
		
		backButton = (ImageButton) container.findViewById(R.id.btn_pickpoint_back);
		backButton.setOnClickListener(new v(this));
		
		confirmButton = (ImageButton) container.findViewById(R.id.btn_confirm_pickpoint); 
		confirmButton.setOnClickListener(new w(this));
	}
	
	@Override
	protected void d() {
		super.d();
		// The observer is registered on each show and removed on each hide and in destroy(), so map
		// taps reach handleSingleClick only while this view is shown.
		BNMapController.getInstance().addObserver(mapObserver);
		
		if (pickPointView != null) {
			pickPointView.setVisibility(View.VISIBLE);
		}
		
		com.baidu.navisdk.ui.routeguide.a.a.b().b(4);
		
	}
	
	@Override
	protected void e() {
		super.e();
		BNMapController.getInstance().deleteObserver(mapObserver);
		if (pickPointView != null) {
			pickPointView.setVisibility(View.INVISIBLE);
		}
		
		com.baidu.navisdk.ui.routeguide.a.a.b().b(3);
	}
	
	public void destroy() {
		if (container != null && pickPointView != null) {
			container.removeView(pickPointView);
			// Clearing the reference makes later d and e calls skip the visibility change, and a
			// second destroy skips removeView.
			pickPointView = null;
		}
		BNMapController.getInstance().deleteObserver(mapObserver);
	}
	@Override
	public void onClick(View v) {
   
	    
	}
	
	/**
	 * Set by handleSingleClick; commitPendingPick submits only once at least one map tap has
	 * happened.
	 */
	private boolean pendingPick = false;
	
	/**
	 * Field initializers run before the constructor body despite this position, so the observer
	 * exists before any d call; it holds this instance, so it has to be deleted from the map
	 * controller in e or destroy.
	 */
	private BNMapObserver mapObserver = new MapEventObserver(this);
	
	public void applyDayNightStyle(boolean isDayStyle) {
		// If any lookup in the constructor returned null, the whole call changes nothing.
		if (backButton != null && confirmButton != null && titleLayout != null && titleText != null) {
			int textColor = isDayStyle ? 0xFF333333 : 0xFFB2BDC1;
			titleText.setTextColor(textColor);

			backButton.setBackgroundDrawable(
					JarUtils.getResources().getDrawable(isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
			backButton.setImageDrawable(JarUtils.getResources().getDrawable(
					isDayStyle ?R.drawable.nsdk_drawable_common_ic_map_back : R.drawable.nsdk_drawable_common_ic_map_back_night));
			confirmButton.setBackgroundDrawable(
					JarUtils.getResources().getDrawable(isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
			titleLayout.setBackgroundDrawable(
					JarUtils.getResources().getDrawable(isDayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
		}
	}
	
	void handleSingleClick(MotionEvent e) {
		LogUtil.e("RouteGuide", "handleSingleClick START");
		// MotionEvent coordinates are floats and are truncated to whole pixels, e.g. x 120.7
		// becomes 120, before the controller maps them to a GeoPoint.
		GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos((int)e.getX(), (int)e.getY());
     
		RoutePlanModel routePlanModel = ((RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel"));
		routePlanModel.getPointSelectNode().setFrom(4);
		String pickPointText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
		// Type 1 selects the via-point label, 2 the end-point label, and any other value keeps the
		// generic pick-point label set above.
		if (RGCacheStatus.sPickPointType == 1) {
			pickPointText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			pickPointText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
		}
		if (popupWidget != null) {
			popupWidget.a(geoPt, pickPointText, null, 0, true, null);
		}
     
		pendingPick = true;
	}
	
	/*
	 * 从弹出窗口获取选中的点，并按选点类型提交
	 */
	final void commitPickedPoint() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
		// Nothing is submitted unless popupWidget.b() returns true.
		if (popupWidget != null && popupWidget.b()) {
			
			popupWidget.c();
			GeoPoint tapPoint = popupWidget.a();
        
			// Type 1 passes the point to a.b.a().a and type 2 to its b; any other type drops the
			// point after the popup calls above.
			switch (RGCacheStatus.sPickPointType) {
			case 1:
				com.baidu.navisdk.ui.routeguide.a.b.a().a(tapPoint);
				LogUtil.e("RouteGuide", "PICK_VIA_POINT");
				break;
			case 2:
				com.baidu.navisdk.ui.routeguide.a.b.a().b(tapPoint);
				LogUtil.e("RouteGuide", "PICK_END_POINT ");
				break;
			default:
				break;
			}
		}
	}

	final void commitPendingPick() {
		// Without a prior tap this does nothing; with one, commitPickedPoint still decides by
		// popupWidget.b().
		if (pendingPick) {
			commitPickedPoint();
		}
	}
	
	public void onBackButtonClick() {
		RouteGuideFSM.getInstance().run("[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
		com.baidu.navisdk.ui.routeguide.a.c.a().l();
		com.baidu.navisdk.ui.routeguide.a.c.a().m();
		if (popupWidget != null && popupWidget.b()) {
			popupWidget.c();
		}
	}
}
