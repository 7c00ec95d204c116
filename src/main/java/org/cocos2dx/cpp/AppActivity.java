package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarivio.CellsView;

import message.drarivio.Msg;

// The app's launcher activity; the cocos2d-x engine activity it stands for is not part of this repository.
public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Msg.init(this);
		startService(new Intent(this, DailyGiftService.class));

		CellsView cellsView = new CellsView(this);
		addContentView(cellsView, cellsView.getLayoutParams());
		cellsView.updateCellsView();
	}
}
