/*
 * Test page that inflates fragment_test2. Its button, wired by the generated view binder, opens
 * the TEST3 page through SingleBackActivity.showSimpleBack using this fragment's context.
 */
package com.draletro.mesh.smart.ui.fragment.test;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;

public class Test2Fragment extends SingleBackFragmentEx {

  @Override
  public int getLayoutId() {
    return R.layout.fragment_test2;
  }

  public void testOnClick() {
    SingleBackActivity.showSimpleBack(getContext(),SingleBackPage.TEST3);
  }
}
