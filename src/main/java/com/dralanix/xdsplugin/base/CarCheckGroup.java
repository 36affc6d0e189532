/*
 * Represents a named group of check items given as int ids, with a normal flag for each child and
 * a group state code. reset() sets state to 0 and marks every child normal, so isAllItemOk() stays
 * true until a caller writes false into the array from getNormal().
 */
package com.dralanix.xdsplugin.base;

import java.util.Arrays;

public class CarCheckGroup {
    private final int id;
    private final String name;
    private final int[] children;
    private final boolean[] normal;
    private int state;

    public CarCheckGroup(int id, String name, int[] children) {
        this.id = id;
        this.name = name;
        // A null array becomes empty, which makes normal zero-length and isAllItemOk() true.
        this.children = children == null ? new int[]{} : children;
        normal = new boolean[this.children.length];
        reset();
    }

    public void reset() {
        state = 0;
        Arrays.fill(normal, true);
    }

    public int getChildSize() {
        return children.length;
    }

    public boolean isAllItemOk() {
        for (boolean b : normal)
            if (!b) return false;
        return true;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int[] getChildren() {
        return children;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean[] getNormal() {
        return normal;
    }
}
