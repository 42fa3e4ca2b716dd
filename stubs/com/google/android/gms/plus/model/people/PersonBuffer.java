// Stand-in for Google+ PersonBuffer: the people a load returned.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
    private List<Person> items;

    public PersonBuffer(List<Person> items) { this.items = new ArrayList<Person>(items); }
    public int getCount() { return items.size(); }
    public Person get(int index) { return items.get(index); }
    public void close() { items = new ArrayList<Person>(); }
}
