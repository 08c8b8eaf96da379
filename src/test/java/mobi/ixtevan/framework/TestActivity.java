/*
 * Serves as the host screen for the framework tests. It gives BaseActivity a platform list item as
 * its layout and leaves the intent hooks empty. Each dialog callback becomes a string such as
 * "positive 7" or "item 1 3", which is appended to answers for tests to compare after the dialogs
 * close.
 */
package mobi.ixtevan.framework;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.dialogs.ConfirmDialogFragment;
import mobi.ixtevan.dialogs.ListDialogFragment;
import mobi.ixtevan.framework.ui.BaseActivity;

/**
 * A plain framework activity that records the dialog answers it receives.
 */
public class TestActivity extends BaseActivity implements ConfirmDialogFragment.ConfirmCallback, ListDialogFragment.ListCallback {
    /**
     * Kept in call order, so tests can assert the exact sequence of answers.
     */
    public final List<String> answers = new ArrayList<>();

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onLogout(Intent intent) { }

    @Override
    protected void onBlockDevice(Intent intent) { }

    @Override
    protected void onBlocked(Intent intent) { }

    @Override
    protected void onInvalidDevice(Intent intent) { }

    @Override
    protected void onMaintenanceMode(Intent intent) { }

    @Override
    public void onPositive(int requestCode) { answers.add("positive " + requestCode); }

    @Override
    public void onNegative(int requestCode) { answers.add("negative " + requestCode); }

    @Override
    public void onNeutral(int requestCode) { answers.add("neutral " + requestCode); }

    @Override
    public void onItemSelected(int position, int requestCode) { answers.add("item " + position + " " + requestCode); }
}
