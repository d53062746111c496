/*
 * Wires PassportA's layout into its fields and click methods through the ButterKnife ViewBinder
 * contract. bind finds each id in source with findRequiredView and casts it to the field's type
 * with castView. For four of the views it also attaches a DebouncingOnClickListener that calls a
 * target method: yes, yes2, no and outlayout. unbind nulls the same seventeen fields that bind
 * assigned.
 */
package so.nian.android.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import so.nian.android.R;

/**
 * ButterKnife locates this class from the target class name plus the $$ViewBinder suffix, so it
 * must stay in PassportA's package and keep that name.
 */
public class PassportA$$ViewBinder<T extends PassportA> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// The single view variable is reused for every lookup. It matters only when a listener
		// must be set on the view just found.
		View view;
		// findRequiredView throws if source lacks the id, and the quoted text names the field in
		// that error. A layout missing any of these ids therefore fails inside bind rather than
		// leaving a null field.
		view = finder.findRequiredView(source, R.id.pettitle, "field 'title'");
		target.title = finder.castView(view, R.id.pettitle, "field 'title'");
		view = finder.findRequiredView(source, R.id.petmsg, "field 'msg'");
		target.msg = finder.castView(view, R.id.petmsg, "field 'msg'");
		view = finder.findRequiredView(source, R.id.pettitle2, "field 'title2'");
		target.title2 = finder.castView(view, R.id.pettitle2, "field 'title2'");
		view = finder.findRequiredView(source, R.id.petmsg2, "field 'msg2'");
		target.msg2 = finder.castView(view, R.id.petmsg2, "field 'msg2'");
		view = finder.findRequiredView(source, R.id.pet_btn_yes, "field 'btnYes' and method 'yes'");
		target.btnYes = finder.castView(view, R.id.pet_btn_yes, "field 'btnYes'");
		// The debouncing listener ignores further clicks until the main looper re-enables them, so
		// a quick double tap reaches yes() once.
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.yes();
					}
				});
		// yes2 is bound the same way as yes but leads to the forum screen instead of the exchange.
		view = finder.findRequiredView(source, R.id.pet_btn_yes2, "field 'btnYes2' and method 'yes2'");
		target.btnYes2 = finder.castView(view, R.id.pet_btn_yes2, "field 'btnYes2'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.yes2();
					}
				});
		view = finder.findRequiredView(source, R.id.pet_btn_no, "field 'btnNo' and method 'no'");
		target.btnNo = finder.castView(view, R.id.pet_btn_no, "field 'btnNo'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.no();
					}
				});
		view = finder.findRequiredView(source, R.id.petimg, "field 'petImg'");
		target.petImg = finder.castView(view, R.id.petimg, "field 'petImg'");
		// The id newpet is bound to the field petUpImg, so a layout rename must keep newpet.
		view = finder.findRequiredView(source, R.id.newpet, "field 'petUpImg'");
		target.petUpImg = finder.castView(view, R.id.newpet, "field 'petUpImg'");
		// The id linearScale is bound to the field ripple, so the id and the field name differ
		// here.
		view = finder.findRequiredView(source, R.id.linearScale, "field 'ripple'");
		target.ripple = finder.castView(view, R.id.linearScale, "field 'ripple'");
		view = finder.findRequiredView(source, R.id.ripple2, "field 'ripple2'");
		target.ripple2 = finder.castView(view, R.id.ripple2, "field 'ripple2'");
		// One id serves both as a field and as a click target: a tap on the outer layout calls
		// outlayout(), which tries to close the screen.
		view = finder.findRequiredView(source, R.id.outlayout, "field 'outlayout' and method 'outlayout'");
		target.outlayout = finder.castView(view, R.id.outlayout, "field 'outlayout'");
		view.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.outlayout();
					}
				});
		view = finder.findRequiredView(source, R.id.layout1, "field 'layout1'");
		target.layout1 = finder.castView(view, R.id.layout1, "field 'layout1'");
		view = finder.findRequiredView(source, R.id.layout2, "field 'layout2'");
		target.layout2 = finder.castView(view, R.id.layout2, "field 'layout2'");
		view = finder.findRequiredView(source, R.id.threepet, "field 'threePet'");
		target.threePet = finder.castView(view, R.id.threepet, "field 'threePet'");
		view = finder.findRequiredView(source, R.id.egg_02, "field 'egg_02'");
		target.egg_02 = finder.castView(view, R.id.egg_02, "field 'egg_02'");
		view = finder.findRequiredView(source, R.id.pb, "field 'pb'");
		target.pb = finder.castView(view, R.id.pb, "field 'pb'");
	}

	@Override
	public void unbind(T target) {
		// Clears every reference assigned in bind; the click listeners stay attached to the views
		// themselves.
		target.title = null;
		target.msg = null;
		target.title2 = null;
		target.msg2 = null;
		target.btnYes = null;
		target.btnYes2 = null;
		target.btnNo = null;
		target.petImg = null;
		target.petUpImg = null;
		target.ripple = null;
		target.ripple2 = null;
		target.outlayout = null;
		target.layout1 = null;
		target.layout2 = null;
		target.threePet = null;
		target.egg_02 = null;
		target.pb = null;
	}
}
