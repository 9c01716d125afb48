package kacang.peanut.example;

import kacang.peanut.ui.PeanutTableModel;

/**
 * Lists books with their titles linking by id, filtered by title and genre. It has the no-argument
 * constructor a table's modelClass needs.
 */
public class BookTableModel extends PeanutTableModel {
    public BookTableModel() {
        super(new Book(), "id", "name", null, null, "name,genre,pages,isbn,published,available", "name,genre", null);
    }
}
