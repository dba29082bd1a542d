/*
 * Activity base that only calls through to AppCompatActivity in onCreate. It holds a request code,
 * two static PublishSubjects shared by every instance (one of Boolean, one of Entry), and three
 * Disposable fields for holding subscriptions.
 */
package com.garvivex.renie;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garvivex.renie.model.Entry;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class BaseActivity extends AppCompatActivity {

    public final static int ADD_EDIT_REQUEST = 100;


    public static PublishSubject<Boolean> subjectRetrieve = PublishSubject.create();
    public static PublishSubject<Entry> subjectEdit = PublishSubject.create();

    public Disposable disposableInit, disposableRetrieve, disposableEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
