package com.zenritro.hezz2.service;

import com.igexin.sdk.PushService;

/**
 * The app's own push service, which BaseActivity hands to PushManager.initialize; the push SDK
 * does all the work.
 */
public class DemoPushService extends PushService {
}
