/*
 * Creates event types: saveEventType inserts one through the DAO, and getOrSeedEventTypes returns
 * the active types. When none are active, it first writes three default priority types into the
 * TipoEvento table and then reads them back.
 */
package app.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.BancoDados.EventTypeDao;
import com.bratavio.taskagenda.R;

import model.EventType;

import task.reminder.ColorUtils;

import java.util.List;

public abstract class EventTypeSeeder {

	public static EventType saveEventType(Context context, EventType eventType) {
		return new EventTypeDao(context).insert(eventType);
	}


	public static void insertDefaultEventTypes(Context contexto, SQLiteDatabase db) {

		Object[][] arquivos = {

				//prioridades
				{"1", contexto.getString(R.string.importante), priorityColor(contexto, 1), "00100.png", 0, Boolean.TRUE},
				{"2", contexto.getString(R.string.tevnome_mediana_prioridade), priorityColor(contexto, 2), "00200.png", 1, Boolean.TRUE},
				{"3", contexto.getString(R.string.eventos), priorityColor(contexto, 3), "00300.png", 2, Boolean.TRUE}
		};

		for (Object[] linha : arquivos) {
			// INSERT OR REPLACE with fixed ids 1 to 3 means reseeding overwrites those rows,
			// restoring their names, colors, icons and active flag instead of adding duplicates.
			db.execSQL("INSERT OR REPLACE INTO TipoEvento(_id,TevNome,TevCor,TevIcone,TevPrioridade,TevAtivo)VALUES(?,?,?,?,?,?)", linha);
		}

	}

	private static int priorityColor(@NonNull Context contexto, int prioridade) {

		ColorUtils settings = MainActivity.getThemeSettings(contexto);
		int vermelho = Color.parseColor("#e74c3c");
		int azul = Color.parseColor("#3498db");
		int amarelo = Color.parseColor("#8edf1a");
		int marron = Color.parseColor("#795548");

		// A color stored in the theme settings overrides each default. The seeder asks only for
		// priorities 1 to 3, and any value outside 1 to 4 yields 0.
		switch (prioridade) {
			case 1:
				return settings.getColor("COR_PRIORIDADE_1", vermelho);
			case 2:
				return settings.getColor("COR_PRIORIDADE_2", azul);
			case 3:
				return settings.getColor("COR_PRIORIDADE_3", amarelo);
			case 4:
				return settings.getColor("COR_PRIORIDADE_4", marron);
		}

		return 0;

	}

	public static List getOrSeedEventTypes(Context context) {

		List eventTypes = new EventTypeDao(context).listActive();

		// Seeding uses the application's writable database rather than the DAO, and the second
		// query then returns the rows just written, all marked active.
		if (eventTypes.size() == 0) {
			insertDefaultEventTypes(context, ApplicationImpl.getInstance().getDatabaseHelper().getWritableDatabase());
			eventTypes = new EventTypeDao(context).listActive();
		}

		return eventTypes;

	}

}
