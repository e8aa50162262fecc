/*
 * Resolves the entries of a grid of d + 2 slots whose outer slots 0 and d + 1 are edge columns.
 * e() first hands the configuration to each edge slot that exists, then repeatedly prunes and
 * propagates until the count of unresolved entries stops shrinking. Each pass lets entries that
 * match both edges take the edge value and drops those that then fail g(). It then walks inward
 * from each edge, applying its value until two entries in a row reject it. Interior entries still
 * unresolved copy c() from a resolved neighbour with the same a().
 */
package com.huawei.hms.scankit.p;

import apkmanager.stringen.v1.StringDecoder;

import java.util.Formatter;

final class Nb {
    private final Hb a_3;
    private final int d;
    /**
     * Slots 1..d are read by every pass as non-null; slots 0 and d + 1 may be null and each step
     * checks for that.
     */
    private final Ob[] b;
    /**
     * Not used by the resolution logic; it is only stored, returned by d() and replaced by a(Jb).
     */
    private Jb c;

    Nb(Hb config, Jb metric) {
        this.a_3 = config;
        this.d = config.a();
        this.c = metric;
        this.b = new Ob[this.d + 2];
    }

    int a() {
        return this.d;
    }

    Ob a(int index) {
        return this.b[index];
    }

    void a(int index, Ob node) {
        this.b[index] = node;
    }

    void a(Jb metric) {
        this.c = metric;
    }

    int b() {
        return this.a_3.b();
    }

    int c() {
        return this.a_3.c();
    }

    Jb d() {
        return this.c;
    }

    Ob[] e() throws com.huawei.hms.scankit.aiscan.common.a {
        // Both edge slots must have been given the configuration before any pass reads their
        // entries.
        a(this.b[0]);
        a(this.b[this.d + 1]);

        // The first pass continues only if its count is below 928. After that the loop stops when
        // a pass reports zero or no fewer than the one before, e.g. counts 10, 7, 7 give three
        // passes.
        int previousPruned = 928;
        // Repeat passes while the number of unresolved entries keeps decreasing
        int pruned;
        while ((pruned = f()) > 0) {
            if (pruned >= previousPruned) {
                break;
            }

            previousPruned = pruned;
        }

        return this.b;
    }

    @Override
    public String toString() {
        // Row count is taken from whichever edge slot exists, so at least one must be non-null.
        // Each line prints the row number and then one cell per slot, with separate formats for a
        // missing slot, a missing entry and an entry's c() and e().
        Ob node = this.b[0] != null ? this.b[0] : this.b[this.d + 1];
        try (Formatter formatter = new Formatter()) {
            for (int row = 0; row < node.b().length; row++) {
                formatter.format(StringDecoder.decodeString("").intern(), row);
                for (int column = 0; column < this.d + 2; column++) {
                    if (this.b[column] == null) {
                        formatter.format(StringDecoder.decodeString("").intern());
                        continue;
                    }

                    Kb region = this.b[column].b()[row];
                    if (region == null) {
                        formatter.format(StringDecoder.decodeString("").intern());
                        continue;
                    }

                    formatter.format(StringDecoder.decodeString("").intern(), region.c(), region.e());
                }

                formatter.format(StringDecoder.decodeString("").intern());
            }

            return formatter.toString();
        }
    }

    /**
     * Here "row" picks a slot in b and "column" an entry position inside it. The candidate order
     * sets priority: same-slot neighbours, then the adjacent slots at the same position, then one
     * position away, then two.
     */
    private void a(int row, int column, Kb[] current) {
        Kb rowToProcess = current[column];
        Kb[] above = this.b[row - 1].b();
        // With no following slot the preceding one stands in, so those candidates are just checked
        // twice.
        Kb[] below = this.b[row + 1] != null ? this.b[row + 1].b() : above;

        // Candidates from the same, previous and next columns, up to two entries away
        Kb[] neighbors = new Kb[14];
        neighbors[2] = above[column];
        neighbors[3] = below[column];
        if (column > 0) {
            neighbors[0] = current[column - 1];
            neighbors[4] = above[column - 1];
            neighbors[5] = below[column - 1];
        }
        if (column > 1) {
            neighbors[8] = current[column - 2];
            neighbors[10] = above[column - 2];
            neighbors[11] = below[column - 2];
        }
        if (column < current.length - 1) {
            neighbors[1] = current[column + 1];
            neighbors[6] = above[column + 1];
            neighbors[7] = below[column + 1];
        }
        if (column < current.length - 2) {
            neighbors[9] = current[column + 2];
            neighbors[12] = above[column + 2];
            neighbors[13] = below[column + 2];
        }

        // Stops at the first candidate that resolves the entry, so later candidates never override
        // an earlier match.
        for (int index = 0; index < neighbors.length; ++index) {
            Kb neighbor = neighbors[index];
            if (a(rowToProcess, neighbor)) {
                break;
            }
        }
    }

    /**
     * A slot that is not a Pb is reported as the scan exception rather than as a
     * ClassCastException.
     */
    private void a(Ob node) throws com.huawei.hms.scankit.aiscan.common.a {
        if (node != null) {
            try {
                ((Pb) node).a(this.a_3);
            } catch (ClassCastException ex) {
                throw com.huawei.hms.scankit.aiscan.common.a.a();
            }
        }
    }

    /**
     * A candidate qualifies only when it already passes g() and has the same a() as the target;
     * the target then takes the candidate's c().
     */
    private static boolean a(Kb into, Kb current) {
        if (current == null) {
            return false;
        }

        if (current.g() && current.a() == into.a()) {
            into.b(current.c());
            return true;
        }

        return false;
    }

    /**
     * Propagation from neighbours runs only when pruning found unresolved entries, and the
     * returned count is the one measured before propagation.
     */
    private int f() {
        int pruned = g();
        if (pruned == 0) {
            return 0;
        }

        for (int row = 1; row < this.d + 1; ++row) {
            Kb[] rows = this.b[row].b();
            for (int column = 0; column < rows.length; ++column) {
                Kb current = rows[column];
                if (current != null && !current.g()) {
                    this.a(row, column, rows);
                }
            }
        }

        return pruned;
    }

    private int g() {
        // h() runs first so entries it nulls out are not counted by i() and j().
        this.h();
        return this.i() + this.j();
    }

    /**
     * Needs both edges; at each position where both edge entries exist and agree on c(), that
     * value is applied to every interior entry there. Entries that still fail g() are removed from
     * the grid.
     */
    private void h() {
        if (this.b[0] == null || this.b[this.d + 1] == null) {
            return;
        }

        Kb[] first = this.b[0].b();
        Kb[] last = this.b[this.d + 1].b();

        for (int column = 0; column < first.length; ++column) {
            Kb firstEntry = first[column];
            Kb lastEntry = last[column];

            if (firstEntry == null || lastEntry == null || firstEntry.c() != lastEntry.c()) {
                continue;
            }

            for (int row = 1; row <= this.d; ++row) {
                Kb current = this.b[row].b()[column];
                if (current == null) {
                    continue;
                }

                current.b(firstEntry.c());
                if (!current.g()) {
                    this.b[row].b()[column] = null;
                }
            }
        }
    }

    /**
     * The returned count covers interior entries left failing g() after the edge value was
     * offered.
     */
    private int i() {
        if (this.b[0] == null) {
            return 0;
        }

        int count = 0;
        Kb[] head = this.b[0].b();
        for (int column = 0; column < head.length; ++column) {
            Kb firstEntry = head[column];
            if (firstEntry == null) {
                continue;
            }

            int rowWidth = firstEntry.c();
            int run = 0;
            // The walk ends once two consecutive unresolved entries reject the width. A resolved
            // entry does not reset the run, and an accepting one does.
            for (int row = 1; row < this.d + 1 && run < 2; ++row) {
                Kb current = this.b[row].b()[column];
                if (current == null) {
                    continue;
                }

                run = a(rowWidth, run, current);
                if (!current.g()) {
                    ++count;
                }
            }
        }

        return count;
    }

    private int j() {
        if (this.b[this.d + 1] == null) {
            return 0;
        }

        int count = 0;
        Kb[] tail = this.b[this.d + 1].b();
        for (int column = 0; column < tail.length; ++column) {
            Kb headEntry = tail[column];
            if (headEntry == null) {
                continue;
            }

            int rowWidth = headEntry.c();
            int seen = 0;

            // Starts at slot d + 1 itself, so the edge entry is also checked against its own c()
            // before the walk moves inward.
            for (int row = this.d + 1; row > 0 && seen < 2; --row) {
                Kb current = this.b[row].b()[column];
                if (current == null) {
                    continue;
                }

                seen = a(rowWidth, seen, current);
                if (!current.g()) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Entries that already pass g() leave the run unchanged. Otherwise an entry accepting the
     * width via a(width) takes it and resets the run to 0, and a rejecting one adds 1, e.g.
     * reject, reject gives 2 and stops the caller.
     */
    private static int a(int width, int run, Kb current) {
        if (current == null) {
            return run;
        }

        if (!current.g()) {
            if (current.a(width)) {
                current.b(width);
                run = 0;
            } else {
                run++;
            }
        }
        return run;
    }
}
