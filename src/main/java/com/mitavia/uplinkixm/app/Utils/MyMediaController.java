/*
 * A MediaController that stays on screen: hide() is a no-op, so only hideActually closes it, and
 * the back key triggers that before normal key handling.
 */
package com.mitavia.uplinkixm.app.Utils;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.MediaController;

import com.mitavia.uplinkixm.app.R;

public class MyMediaController extends MediaController{


    public MyMediaController(Context context){
        super(new ContextThemeWrapper(context, R.style.MusicPlayer));
    }
    public void hide(){}
    public void hideActually(){super.hide();}
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            hideActually();
        }
        return super.dispatchKeyEvent(event);
    }

}
