package com.braneno.cfd.activity;

import com.braneno.cfd.app.BaseActivity;

/**
 * First-run guide. LoadActivity never opens it at present.
 */
public class GuideActivity extends BaseActivity {
}
