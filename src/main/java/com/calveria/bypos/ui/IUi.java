/*
 * Declares two no-argument setup methods, initViews and initEvents, for implementing screens to
 * provide.
 */
package com.calveria.bypos.ui;

public interface IUi {

	void initViews();

	void initEvents();

}
