package com.md.notif;

public class Consts {
    //константы для передачи типа заметки (на какой списко она принадлежит)
    public static final int NOTE_TYPE_ACTIVE = 1;
    public static final int NOTE_TYPE_PRESET = 3;
    public static final int NOTE_TYPE_NOT_ACTIVE = 2;

    /**
     * Page numbers also form the list tags "listView1" and "listView2".
     */
    public static final int PAGE_RECENT = 1;
    public static final int PAGE_PRESET = 2;
}
