/*
 * Abstract fragment base that adds a reload hook for its subclasses.
 */
package com.telraren.eitvplay.ui.media;

public abstract class BaseMediaFragment extends BaseFragment {

    public BaseMediaFragment () {}

    public abstract void reload ();

}
