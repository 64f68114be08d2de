/*
 * Callback with one method receiving a selected ExpressionUtil.Expression and one for a delete
 * event.
 */
package com.raldefen.onlinefinance.im.controller.listener;

import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;

public interface ExpressionListener {
	void onExpressionSelected(ExpressionUtil.Expression expression);
	void onExpressionDeleted();
}
