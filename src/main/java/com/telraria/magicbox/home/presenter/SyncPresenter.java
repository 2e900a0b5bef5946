package com.telraria.magicbox.home.presenter;

/**
 * The library sync. isLoginFromLTI tells the catalogue services to ask for the user's LTI book IDs
 * instead of the assigned ones.
 */
public class SyncPresenter {

    public static boolean isLoginFromLTI = false;
}
