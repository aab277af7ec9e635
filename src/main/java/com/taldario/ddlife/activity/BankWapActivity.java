package com.taldario.ddlife.activity;

import com.taldario.framework.activity.TaldarioActivity;

/**
 * Adds nothing; all behaviour comes from TaldarioActivity.
 */
public class BankWapActivity extends TaldarioActivity {
}
