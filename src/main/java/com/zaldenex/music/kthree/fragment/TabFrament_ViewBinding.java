/*
 * Assigns TabFrament's tab segment and pager fields from views found by id in a source view, and
 * nulls them on unbind. A missing or wrongly typed view makes the constructor throw, and a second
 * unbind call throws IllegalStateException.
 */
package com.zaldenex.music.kthree.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zaldenex.music.kthree.R;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

public class TabFrament_ViewBinding implements Unbinder {
  private TabFrament target;

  public TabFrament_ViewBinding(TabFrament target, View source) {
    this.target = target;

    target.tabSegment = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabSegment'", QMUITabSegment.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", QMUIViewPager.class);
  }

  @Override
  public void unbind() {
    TabFrament target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabSegment = null;
    target.pager = null;
  }
}
