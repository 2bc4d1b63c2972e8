/*
 * Creates and migrates the app's SQLite schema: events, their alarms, recurrence rules, per-date
 * data for recurring occurrences, event types and notes. onCreate builds every table in the
 * current layout, while onUpgrade brings an older file to that same layout from its stored
 * version. onOpen turns on foreign key enforcement, which the cascading deletes in the schema
 * need. Both paths seed event types through createTipoEventoTable.
 */
package com.bratavio.taskagenda.BancoDados;

import app.reminder.EventTypeSeeder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept for createTipoEventoTable, which passes it to the event type seeder.
     */
    Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // EveTipo holds a TipoEvento _id but has no foreign key, so deleting a type leaves events
        // untouched; EventTypeDao.deleteUnused reads this column to find types still in use.
        db.execSQL("CREATE TABLE 'Evento'(" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "'EveTipo' INTEGER NOT NULL," +
                "'EveData' DATE NOT NULL," +
                "'EveHora' TIME," +
                "'EveHoraFim' TIME," +
                "'EveTitulo' TEXT NOT NULL," +
                "'EveDescricao' TEXT," +
                "'EveEventoConcluido' BOOLEAN," +
                "'EveIdRecorrenciaEvento' INTEGER" +
                ");");

        db.execSQL("CREATE TABLE 'Alarme'(" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'AlaTipo' TEXT," +
                "'AlaAcao' TEXT," +
                "'AlaReferencia' TEXT," +
                "'AlaAlarmeAtivo' BOOLEAN," +
                "'AlaTimeEmMilisseg' INTEGER," +
                "'AlaMinutosAntes' INTEGER," +
                "'AlaModoAlerta' TEXT," +
                "'AlaIdEvento' INTEGER," +
                "FOREIGN KEY('AlaIdEvento') REFERENCES 'Evento'('_id') ON DELETE CASCADE" +
                ");");

        // RecIdEventoReferencia is UNIQUE, so one Evento has at most one recurrence rule.
        db.execSQL("CREATE TABLE 'EventoRecorrente'(" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "'RecTipo' INTEGER NOT NULL," +
                "'RecSequencia' INTEGER NOT NULL," +
                "'RecDiasSemana' TEXT NULL," +
                "'RecDataFim' DATE NULL," +
                "'RecOcorrencias' INTEGER NULL," +
                "'RecIdEventoReferencia' INTEGER NOT NULL UNIQUE," +
                "FOREIGN KEY('RecIdEventoReferencia') REFERENCES 'Evento'('_id') ON DELETE CASCADE" +
                ");");

        // The UNIQUE pair allows one row per reference date of a recurring event, holding for
        // example the done flag of that single occurrence.
        db.execSQL("CREATE TABLE 'EventoVirtualDados'(" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "'EvdEventoConcluido' BOOLEAN," +
                "'EvdDataReferencia' DATE NOT NULL," +
                "'EvdIdEventoRecorrente' INTEGER NOT NULL," +
                "UNIQUE(EvdDataReferencia, EvdIdEventoRecorrente)," +
                "FOREIGN KEY('EvdIdEventoRecorrente') REFERENCES 'EventoRecorrente'('_id') ON DELETE CASCADE" +
                ");");

        createTipoEventoTable(db);
        createNoteTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only oldVersion picks the steps, and each case repeats every later change itself instead
        // of falling through, so each case must be extended whenever a newer change is added. For
        // example, a version 3 file gains AlaModoAlerta and EveHoraFim, then the Note table below.
        switch (oldVersion) {
            case 1: {
                createEventoRecorrenteTable(db);
                createEventoVirtualDadosTable(db);
                String sql =
                        "UPDATE " +
                        "Alarme " +
                        "SET " +
                        "AlaAcao=NULL";
                db.execSQL(sql);
                createTipoEventoTable(db);
                db.execSQL("ALTER TABLE Alarme ADD COLUMN 'AlaModoAlerta' TEXT");
                db.execSQL("ALTER TABLE Evento ADD COLUMN 'EveHoraFim' TIME");
                break;
            }
            case 2: {
                createTipoEventoTable(db);
                db.execSQL("ALTER TABLE Alarme ADD COLUMN 'AlaModoAlerta' TEXT");
                db.execSQL("ALTER TABLE Evento ADD COLUMN 'EveHoraFim' TIME");
                break;
            }
            case 3: {
                db.execSQL("ALTER TABLE Alarme ADD COLUMN 'AlaModoAlerta' TEXT");
                db.execSQL("ALTER TABLE Evento ADD COLUMN 'EveHoraFim' TIME");
                break;
            }
            case 4: {
                db.execSQL("ALTER TABLE Evento ADD COLUMN 'EveHoraFim' TIME");
                break;
            }
            case 5: {
                break;
            }
            default: {
                // Unknown old versions are left untouched
                return;
            }
        }
        // Reached from cases 1 to 5 only; IF NOT EXISTS in createNoteTable keeps this from failing
        // where the table already exists.
        createNoteTable(db);
    }

    private void createNoteTable(SQLiteDatabase db) {
        String sql =
                "CREATE TABLE IF NOT EXISTS 'Note'(" +
                        "'_id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "'NteTitle'\t\t\tTEXT," +
                        "'NteIsList'\t\tBOOLEAN," +
                        "'NteText'\t\t\tTEXT," +
                        "'NteItems'\t\t\tTEXT," +
                        "'NtePinned'\t\tBOOLEAN," +
                        "'NteColor'\t\t\tINTEGER," +
                        "'NteOrder'\t\t\tINTEGER" +
                        ");";

        db.execSQL(sql);
    }

    private void createTipoEventoTable(SQLiteDatabase db) {
        String sql;
        // Dropping first discards any existing event types, so the table holds only what the
        // seeder inserts afterwards.
        sql = "DROP TABLE IF EXISTS 'TipoEvento';";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS 'TipoEvento'(" +
                "'_id'            INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "'TevNome'        TEXT NOT NULL," +
                "'TevCor'         INTEGER NOT NULL," +
                "'TevIcone'       TEXT NULL," +
                "'TevPrioridade'  INTEGER NOT NULL," +
                "'TevAtivo'       BOOLEAN NOT NULL" +
                ");";
        db.execSQL(sql);
        // Passing db lets the seeder write within the create or upgrade step in progress.
        EventTypeSeeder.insertDefaultEventTypes(context, db);
    }

    /**
     * Same definition as in onCreate; used when upgrading from version 1, where the table did not
     * yet exist.
     */
    private void createEventoRecorrenteTable(SQLiteDatabase db) {
        String sql =
                "CREATE TABLE 'EventoRecorrente'(" +
                        "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "'RecTipo' INTEGER NOT NULL," +
                        "'RecSequencia' INTEGER NOT NULL," +
                        "'RecDiasSemana' TEXT NULL," +
                        "'RecDataFim' DATE NULL," +
                        "'RecOcorrencias' INTEGER NULL," +
                        "'RecIdEventoReferencia' INTEGER NOT NULL UNIQUE," +
                        "FOREIGN KEY('RecIdEventoReferencia') REFERENCES 'Evento'('_id') ON DELETE CASCADE" +
                        ");";
        db.execSQL(sql);
    }

    private void createEventoVirtualDadosTable(SQLiteDatabase db) {
        String sql =
                "CREATE TABLE 'EventoVirtualDados'(" +
                        "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "'EvdEventoConcluido' BOOLEAN," +
                        "'EvdDataReferencia' DATE NOT NULL," +
                        "'EvdIdEventoRecorrente' INTEGER NOT NULL," +
                        "UNIQUE(EvdDataReferencia, EvdIdEventoRecorrente)," +
                        "FOREIGN KEY('EvdIdEventoRecorrente') REFERENCES 'EventoRecorrente'('_id') ON DELETE CASCADE" +
                        ");";
        db.execSQL(sql);
    }
}
