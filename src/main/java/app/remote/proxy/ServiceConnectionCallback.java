/*
 * Combines Android's ServiceConnection with SessionTypes in one interface.
 */
package app.remote.proxy;

import android.content.ServiceConnection;

import app.remote.core.SessionTypes;

public  interface ServiceConnectionCallback extends ServiceConnection, SessionTypes{}
