/*
 * Pairs two kinds of fixed data: int[] tables that each list attribute ids, and plain int
 * constants that each give a zero-based slot inside one such table. A caller picks a table, gets
 * values for the attributes it lists, then reads one value with a slot constant. That only gives
 * the right attribute if the constant was counted against that same table. The class declares no
 * methods. The only rule it keeps is that every slot constant must stay in step with the contents
 * and order of its table.
 */
package ui.resources;

/**
 * Styleable attribute tables: each int[] lists attribute resource ids, and each int is
 * the index of one attribute within such a table.
 */
public final class ResourceIds {
    /**
     * Slot constants begin here. A value is a zero-based position, so A = 3 selects the fourth id
     * of whatever table it is used with. The same number appears under many names (A3 and A4 are
     * both 2, A1 and B5 are both 0) because many tables have a slot at that position. A constant
     * is only valid against a table longer than its value.
     */
    public static final int A = 3;
    public static final int A1 = 0;
    public static final int A3 = 2;
    public static final int A4 = 2;
    public static final int A6 = 1;
    /**
     * The names ending in 7, and the first few ending in 8, climb by one per letter: a7 = 11 up to
     * z7 = 36, then A7 = 37 here up to Y7 = 61. Z7 and a8 to i8 continue the climb but leave a gap
     * noted further down. A large value such as i8 = 73 needs a table of at least 74 entries.
     * Using it with a short table such as b (one id) reads past that table's end.
     */
    public static final int A7 = 37;
    public static final int B = 4;
    public static final int B1 = 1;
    public static final int B3 = 3;
    public static final int B4 = 3;
    /**
     * Several series restart at zero (B5, T5, X5, a5, d5 and h5 are all 0). So the suffix of a
     * name alone does not tell which table a constant belongs to; only its value and the table it
     * is paired with decide what it reads.
     */
    public static final int B5 = 0;
    public static final int B6 = 2;
    public static final int B7 = 38;
    /**
     * The single uppercase letters A to X run from 3 to 26 with no gap. Y and Z are not slots but
     * int[] tables further down, so a name's shape does not tell a slot from a table.
     */
    public static final int C = 5;
    public static final int C1 = 2;
    public static final int C3 = 4;
    public static final int C4 = 4;
    public static final int C5 = 1;
    public static final int C6 = 3;
    public static final int C7 = 39;
    public static final int D = 6;
    public static final int D0 = 0;
    public static final int D3 = 5;
    public static final int D5 = 2;
    public static final int D6 = 4;
    public static final int D7 = 40;
    public static final int E = 7;
    /**
     * Values within a name series are not always consecutive. D3 = 5 is followed directly by E3 =
     * 7, and no constant ending in 3 holds 6. Reading slot 6 of that table therefore has no named
     * constant here.
     */
    public static final int E3 = 7;
    public static final int E5 = 3;
    public static final int E6 = 5;
    public static final int E7 = 41;
    public static final int F = 8;
    public static final int F3 = 8;
    public static final int F5 = 4;
    public static final int F6 = 6;
    public static final int F7 = 42;
    public static final int G = 9;
    public static final int G0 = 0;
    public static final int G3 = 9;
    public static final int G5 = 5;
    public static final int G6 = 7;
    public static final int G7 = 43;
    public static final int H = 10;
    public static final int H0 = 1;
    public static final int H3 = 10;
    public static final int H5 = 6;
    public static final int H6 = 8;
    public static final int H7 = 44;
    public static final int I = 11;
    public static final int I0 = 3;
    public static final int I5 = 7;
    public static final int I6 = 9;
    public static final int I7 = 45;
    public static final int J = 12;
    public static final int J0 = 4;
    /**
     * J3 = 0 starts another run of names ending in 3, counting K3 = 1, L3 = 2 and so on. It sits
     * beside the A3 to I-series values that count 2, 3, 4, 5, 7 and upward, so two different
     * J/K-style groups share one suffix.
     */
    public static final int J3 = 0;
    public static final int J5 = 8;
    public static final int J6 = 10;
    public static final int J7 = 46;
    public static final int K = 13;
    public static final int K0 = 5;
    public static final int K2 = 0;
    public static final int K3 = 1;
    public static final int K5 = 9;
    /**
     * K6 = 12 follows J6 = 10 and L6 = 14 follows K6, so slots 11 and 13 of the series ending in 6
     * have no constant. After L6 the series restarts with N6 = 0 and P6 = 0. M6 is not a slot at
     * all but a one-entry table declared below.
     */
    public static final int K6 = 12;
    public static final int K7 = 47;
    public static final int L = 14;
    public static final int L0 = 6;
    public static final int L2 = 1;
    public static final int L3 = 2;
    public static final int L6 = 14;
    public static final int L7 = 48;
    public static final int M = 15;
    public static final int M0 = 7;
    public static final int M2 = 2;
    public static final int M3 = 3;
    public static final int M7 = 49;
    public static final int N = 16;
    public static final int N0 = 8;
    public static final int N2 = 3;
    public static final int N3 = 4;
    /**
     * N6 and P6 both hold 0. Two names can point at slot 0 of different tables, or both at slot 0
     * of one table. Changing either value affects only the code that uses that name.
     */
    public static final int N6 = 0;
    public static final int N7 = 50;
    public static final int O = 17;
    public static final int O0 = 9;
    public static final int O2 = 4;
    public static final int O3 = 5;
    public static final int O7 = 51;
    public static final int P = 18;
    public static final int P0 = 10;
    public static final int P3 = 6;
    public static final int P6 = 0;
    public static final int P7 = 52;
    public static final int Q = 19;
    public static final int Q0 = 11;
    public static final int Q3 = 7;
    public static final int Q6 = 1;
    public static final int Q7 = 53;
    public static final int R = 20;
    public static final int R0 = 12;
    public static final int R2 = 0;
    public static final int R3 = 8;
    public static final int R6 = 2;
    public static final int R7 = 54;
    public static final int S = 21;
    public static final int S0 = 13;
    public static final int S1 = 0;
    public static final int S2 = 1;
    public static final int S3 = 9;
    public static final int S6 = 3;
    public static final int S7 = 55;
    public static final int T = 22;
    public static final int T0 = 14;
    public static final int T1 = 1;
    public static final int T2 = 2;
    public static final int T5 = 0;
    public static final int T6 = 4;
    public static final int T7 = 56;
    public static final int U = 23;
    public static final int U0 = 15;
    public static final int U2 = 3;
    public static final int U5 = 1;
    public static final int U6 = 5;
    public static final int U7 = 57;
    public static final int V = 24;
    public static final int V0 = 16;
    public static final int V1 = 0;
    public static final int V2 = 4;
    public static final int V3 = 0;
    public static final int V5 = 2;
    public static final int V6 = 6;
    public static final int V7 = 58;
    public static final int W = 25;
    public static final int W0 = 17;
    public static final int W1 = 1;
    public static final int W2 = 5;
    public static final int W3 = 1;
    /**
     * W4 = 0 opens a short series (W4 = 0 through p4, q4, r4 and onward). Each constant in it must
     * stay below the length of its table. For a two-entry table only 0 and 1 are valid.
     */
    public static final int W4 = 0;
    public static final int W6 = 7;
    public static final int W7 = 59;
    public static final int X = 26;
    public static final int X0 = 18;
    public static final int X1 = 2;
    public static final int X2 = 6;
    public static final int X3 = 2;
    public static final int X5 = 0;
    public static final int X6 = 8;
    public static final int X7 = 60;
    /**
     * Y0 = 19 and Z0 = 20 continue the run of names ending in 0 that starts at D0 = 0 and G0 = 0.
     * This file holds two such runs: the uppercase one (G0 = 0 to a1-adjacent values) and the
     * lowercase one starting at c0 = 0.
     */
    public static final int Y0 = 19;
    public static final int Y1 = 3;
    public static final int Y3 = 3;
    public static final int Y5 = 1;
    public static final int Y6 = 9;
    public static final int Y7 = 61;
    public static final int Z0 = 20;
    public static final int Z1 = 4;
    public static final int Z2 = 0;
    public static final int Z3 = 4;
    public static final int Z5 = 2;
    public static final int Z6 = 10;
    /**
     * Z7 = 64 follows Y7 = 61, so no constant in this class holds 62 or 63. Anything in those two
     * positions of the table these values index can only be reached by a literal number. Inserting
     * or removing an id before slot 64 of that table moves Z7 and a8 to i8 off their attributes.
     */
    public static final int Z7 = 64;
    public static final int a1 = 21;
    public static final int a2 = 5;
    public static final int a3 = 1;
    public static final int a4 = 6;
    public static final int a5 = 0;
    public static final int a6 = 3;
    public static final int a7 = 11;
    public static final int a8 = 65;
    public static final int b1 = 22;
    public static final int b2 = 6;
    public static final int b3 = 2;
    public static final int b4 = 7;
    public static final int b6 = 4;
    public static final int b7 = 12;
    public static final int b8 = 66;
    /**
     * c0 = 0 starts the lowercase run of names ending in 0, counting one per letter: d0 = 1, e0 =
     * 2, and so on up to x0 = 21. That run later skips 22, as noted at y0.
     */
    public static final int c0 = 0;
    public static final int c1 = 23;
    public static final int c2 = 7;
    public static final int c3 = 3;
    public static final int c4 = 8;
    public static final int c6 = 5;
    public static final int c7 = 13;
    public static final int c8 = 67;
    public static final int d0 = 1;
    public static final int d1 = 24;
    public static final int d2 = 8;
    public static final int d3 = 4;
    public static final int d4 = 9;
    public static final int d5 = 0;
    public static final int d6 = 6;
    public static final int d7 = 14;
    public static final int d8 = 68;
    public static final int e0 = 2;
    public static final int e1 = 25;
    public static final int e2 = 9;
    public static final int e3 = 5;
    public static final int e4 = 10;
    public static final int e6 = 7;
    public static final int e7 = 15;
    public static final int e8 = 69;
    public static final int f0 = 3;
    public static final int f1 = 26;
    public static final int f2 = 10;
    public static final int f3 = 6;
    public static final int f6 = 8;
    public static final int f7 = 16;
    public static final int f8 = 70;
    public static final int g0 = 4;
    public static final int g1 = 27;
    public static final int g2 = 11;
    public static final int g3 = 7;
    public static final int g6 = 9;
    public static final int g7 = 17;
    public static final int g8 = 71;
    public static final int h0 = 5;
    public static final int h1 = 28;
    public static final int h2 = 12;
    public static final int h3 = 8;
    public static final int h5 = 0;
    public static final int h6 = 10;
    public static final int h7 = 18;
    public static final int h8 = 72;
    public static final int i0 = 6;
    public static final int i1 = 29;
    public static final int i2 = 15;
    public static final int i3 = 9;
    public static final int i4 = 0;
    public static final int i5 = 1;
    public static final int i6 = 11;
    public static final int i7 = 19;
    public static final int i8 = 73;
    public static final int j0 = 7;
    public static final int j1 = 30;
    public static final int j2 = 16;
    public static final int j3 = 10;
    public static final int j4 = 1;
    public static final int j5 = 2;
    public static final int j6 = 12;
    public static final int j7 = 20;
    public static final int k0 = 8;
    public static final int k1 = 31;
    public static final int k3 = 11;
    public static final int k5 = 3;
    public static final int k6 = 13;
    public static final int k7 = 21;
    /**
     * k8, l8 and m8 restart at 0, 1 and 2 right after i8 = 73. So the names ending in 8 cover at
     * least two different series, one long and one three slots long.
     */
    public static final int k8 = 0;
    public static final int l0 = 9;
    public static final int l1 = 32;
    public static final int l2 = 0;
    public static final int l3 = 12;
    public static final int l4 = 0;
    public static final int l5 = 4;
    public static final int l6 = 14;
    public static final int l7 = 22;
    public static final int l8 = 1;
    public static final int m0 = 10;
    public static final int m1 = 33;
    public static final int m3 = 13;
    public static final int m4 = 1;
    public static final int m5 = 5;
    public static final int m6 = 15;
    public static final int m7 = 23;
    public static final int m8 = 2;
    /**
     * The lowercase single letters n, o and p hold 0, 1 and 2, and x, y and z hold the same three
     * values again. These six names are slot constants. Other lowercase single letters (a to m, q
     * to w) are tables declared below, so a one-letter name can be either kind.
     */
    public static final int n = 0;
    public static final int n0 = 11;
    public static final int n1 = 34;
    public static final int n3 = 14;
    public static final int n5 = 6;
    public static final int n6 = 16;
    public static final int n7 = 24;
    public static final int o = 1;
    public static final int o0 = 12;
    public static final int o1 = 35;
    public static final int o3 = 15;
    public static final int o5 = 7;
    public static final int o6 = 17;
    public static final int o7 = 25;
    public static final int p = 2;
    public static final int p0 = 13;
    public static final int p1 = 36;
    public static final int p3 = 16;
    public static final int p4 = 0;
    public static final int p5 = 8;
    public static final int p6 = 18;
    public static final int p7 = 26;
    public static final int q0 = 14;
    public static final int q1 = 37;
    public static final int q2 = 0;
    /**
     * q3 = 19 follows p3 = 16, so no name ending in 3 holds 17 or 18. In the same block q6 = 19
     * follows p6 = 18 with no gap, which shows gaps are per series and not shared.
     */
    public static final int q3 = 19;
    public static final int q4 = 1;
    public static final int q5 = 9;
    public static final int q6 = 19;
    public static final int q7 = 27;
    public static final int r0 = 15;
    /**
     * r1 = 39 follows q1 = 37, leaving 38 unnamed in the series ending in 1. Any id placed at slot
     * 38 of that table is read only through a literal.
     */
    public static final int r1 = 39;
    public static final int r2 = 1;
    public static final int r3 = 20;
    public static final int r4 = 2;
    public static final int r6 = 20;
    public static final int r7 = 28;
    public static final int s0 = 16;
    public static final int s1 = 40;
    public static final int s2 = 2;
    public static final int s3 = 21;
    public static final int s6 = 21;
    public static final int s7 = 29;
    public static final int t0 = 17;
    public static final int t1 = 41;
    public static final int t4 = 0;
    public static final int t5 = 2;
    public static final int t6 = 22;
    public static final int t7 = 30;
    public static final int u0 = 18;
    public static final int u3 = 0;
    public static final int u4 = 1;
    public static final int u5 = 3;
    public static final int u6 = 23;
    public static final int u7 = 31;
    public static final int v0 = 19;
    public static final int v3 = 1;
    public static final int v4 = 2;
    public static final int v5 = 4;
    public static final int v6 = 24;
    public static final int v7 = 32;
    public static final int w0 = 20;
    public static final int w3 = 2;
    public static final int w5 = 5;
    public static final int w6 = 25;
    public static final int w7 = 33;
    public static final int x = 0;
    public static final int x0 = 21;
    public static final int x1 = 0;
    public static final int x3 = 3;
    public static final int x5 = 6;
    public static final int x6 = 26;
    public static final int x7 = 34;
    public static final int y = 1;
    /**
     * y0 = 23 follows x0 = 21, so the lowercase run ending in 0 has no constant for 22. That run
     * ends at y0, while the uppercase run ending in 0 stops at Z0 = 20.
     */
    public static final int y0 = 23;
    public static final int y1 = 1;
    public static final int y4 = 0;
    public static final int y7 = 35;
    public static final int z = 2;
    public static final int z3 = 1;
    public static final int z4 = 1;
    public static final int z6 = 0;
    public static final int z7 = 36;
    /**
     * Tables begin here. Each lists attribute ids in increasing order, as a and v show, and a slot
     * constant's value is a position in one of them. This table has 29 entries, so valid slots are
     * 0 to 28. Only the reference is final: any code can overwrite an element at runtime, changing
     * what every user of a reads. Inserting an id keeps the order but pushes every later slot up
     * by one.
     */
    public static final int[] a = new int[]{2130968647, 2130968654, 2130968655, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968940, 2130968958, 2130968959, 2130968991, 2130969108, 2130969116, 2130969122, 2130969123, 2130969127, 2130969143, 2130969166, 2130969291, 2130969424, 2130969474, 2130969482, 2130969483, 2130969592, 2130969596, 2130969719, 2130969733};
    /**
     * A single id, so the only valid slot is 0. The same id is also the first entry of G2, M1 and
     * P4, where it is likewise read at slot 0.
     */
    public static final int[] b = new int[]{16842931};
    /**
     * One entry, read at slot 0. The same id appears at slot 11 of H1 and slot 0 of B0, so a
     * constant meant for one of those tables gives a different result here.
     */
    public static final int[] c = new int[]{16843071};
    /**
     * An empty table. Fetching values for it yields none, and any slot constant, even 0, is out of
     * range for it. q below is also empty, so the two tables have identical contents.
     */
    public static final int[] d = new int[0];
    /**
     * Shares its first two ids with a at slots 0 and 1, then diverges. For example, 2130969108
     * sits at slot 3 here but at slot 13 in a, so a constant counted against one table must not be
     * reused for the other.
     */
    public static final int[] e = new int[]{2130968647, 2130968654, 2130968807, 2130969108, 2130969596, 2130969733};
    public static final int[] f = new int[]{2130969018, 2130969150};
    public static final int[] g = new int[]{16842994, 2130968719, 2130968722, 2130969280, 2130969281, 2130969420, 2130969540, 2130969548};
    /**
     * Has exactly the same six ids in the same order as N5. A slot constant valid for one is valid
     * for the other, but the two tables are separate objects, so changing one leaves the other as
     * it was.
     */
    public static final int[] h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] i = new int[]{16842960, 16843161};
    public static final int[] j = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Three smaller ids come first, so 2130968991 lands at slot 3 here. The same id is at slot 12
     * in a and at slot 0 in P1, which shows the same attribute is read through a different slot in
     * each table.
     */
    public static final int[] k = new int[]{16842964, 16843919, 16844096, 2130968991, 2130969019, 2130969269, 2130969270, 2130969271, 2130969582};
    public static final int[] l = new int[]{2130969573, 2130969574, 2130969578, 2130969579};
    public static final int[] m = new int[]{2130969266, 2130969267, 2130969268};
    /**
     * Empty like d. Any slot constant used with it is out of range.
     */
    public static final int[] q = new int[0];
    public static final int[] r = new int[]{16843033, 2130969562, 2130969716, 2130969717};
    public static final int[] s = new int[]{16843074, 2130969710, 2130969711, 2130969712};
    public static final int[] t = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Starts with one smaller id, then runs through five consecutive ids (2130968640 to
     * 2130968644) at slots 1 to 5. The entries 2130969087, 2130969096, 2130969639 and 2130969688
     * also appear in y6, where they sit at slots 12 to 15 instead.
     */
    public static final int[] u = new int[]{16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968971, 2130968972, 2130968973, 2130968974, 2130968976, 2130968977, 2130968978, 2130968979, 2130968995, 2130969051, 2130969087, 2130969096, 2130969194, 2130969273, 2130969639, 2130969688};
    /**
     * A table of well over a hundred ids: two smaller ones at slots 0 and 1, then a long
     * increasing list. Because it is so long, the high-valued slot constants such as those near 70
     * can fit here, while shorter tables such as E2 (67 entries, slots 0 to 66) cannot hold slot
     * 73.
     */
    public static final int[] v = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968613, 2130968618, 2130968619, 2130968620, 2130968621, 2130968638, 2130968692, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968724, 2130968725, 2130968760, 2130968771, 2130968820, 2130968821, 2130968822, 2130968824, 2130968825, 2130968826, 2130968827, 2130968852, 2130968854, 2130968876, 2130968909, 2130968955, 2130968956, 2130968957, 2130968961, 2130968966, 2130968984, 2130968985, 2130968988, 2130968989, 2130968990, 2130969122, 2130969141, 2130969276, 2130969277, 2130969278, 2130969279, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969451, 2130969452, 2130969453, 2130969473, 2130969475, 2130969487, 2130969489, 2130969490, 2130969491, 2130969513, 2130969514, 2130969515, 2130969516, 2130969558, 2130969559, 2130969604, 2130969662, 2130969664, 2130969665, 2130969666, 2130969668, 2130969669, 2130969670, 2130969671, 2130969677, 2130969678, 2130969736, 2130969737, 2130969739, 2130969740, 2130969777, 2130969786, 2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969793, 2130969794, 2130969795};
    public static final int[] w = new int[]{2130968637, 2130968648, 2130968658, 2130968659, 2130968660, 2130968661, 2130968662, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130969124, 2130969125, 2130969193, 2130969349, 2130969353, 2130969430, 2130969432, 2130969775, 2130969776};
    /**
     * Although named by a single uppercase letter like the slot constants A to X, Y is a ten-entry
     * table. Its valid slots are 0 to 9, and any constant used with it must stay in that range.
     */
    public static final int[] Y = new int[]{16843065, 2130969113, 2130969144, 2130969149, 2130969361, 2130969532, 2130969534, 2130969748, 2130969751, 2130969758};
    public static final int[] Z = new int[]{2130968617, 2130968656, 2130968991, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969117, 2130969358, 2130969423, 2130969443, 2130969445, 2130969446, 2130969497};
    public static final int[] a0 = new int[]{16843072, 2130968884, 2130969160, 2130969519, 2130969527};
    public static final int[] b0 = new int[]{16843039, 16843040, 16843840, 2130968656, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968687, 2130968688, 2130968689, 2130968690, 2130969103, 2130969296, 2130969297, 2130969298, 2130969443, 2130969445, 2130969446, 2130969450, 2130969519, 2130969527, 2130969531};
    /**
     * A one-entry table. Only slot 0 is valid; every other value reads past its end.
     */
    public static final int[] z0 = new int[]{2130968623};
    public static final int[] A0 = new int[]{2130969486, 2130969530};
    public static final int[] B0 = new int[]{16843071, 16843072, 2130968746, 2130968747, 2130968748, 2130968750, 2130968751, 2130968752, 2130968900, 2130968901, 2130968903, 2130968904, 2130968906};
    public static final int[] C0 = new int[]{2130968754};
    public static final int[] E0 = new int[]{16843016, 2130968757, 2130968758, 2130968759};
    /**
     * Begins with seven smaller ids at slots 0 to 6, so the first id of the second range,
     * 2130968763, is at slot 7. Of its ids, 2130968763 and 2130968768 also appear in T3 at slots 2
     * and 6.
     */
    public static final int[] F0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968763, 2130968764, 2130968768, 2130968769, 2130968772, 2130968773, 2130968774, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968787, 2130968788, 2130968789, 2130968791, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130969007, 2130969114, 2130969128, 2130969132, 2130969499, 2130969519, 2130969527, 2130969537, 2130969679, 2130969689};
    public static final int[] u1 = new int[]{2130968762, 2130968783, 2130968784, 2130968785, 2130969517, 2130969549, 2130969550};
    public static final int[] v1 = new int[]{2130969145, 2130969147, 2130969148};
    public static final int[] w1 = new int[]{2130968796, 2130968799};
    public static final int[] z1 = new int[]{2130968797, 2130969327, 2130969518};
    public static final int[] D1 = new int[]{2130968811, 2130968812, 2130968813, 2130968907, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969036, 2130969098, 2130969352, 2130969506, 2130969508, 2130969583, 2130969719, 2130969721, 2130969722, 2130969729, 2130969732, 2130969735};
    public static final int[] E1 = new int[]{2130969203, 2130969204};
    public static final int[] F1 = new int[]{16843173, 16843551, 16844359, 2130968624, 2130969189};
    public static final int[] G1 = new int[]{16843015, 2130968716, 2130968726, 2130968727};
    /**
     * Holds 13 smaller ids at slots 0 to 12 before 16843551 at slot 13. Compare K1, which lists
     * the same first 13 ids but then inserts 16843189 and 16843190. There 16843551 is at slot 15,
     * so every later slot in K1 is two higher than its match here.
     */
    public static final int[] H1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968676, 2130968677, 2130968678, 2130968756, 2130968890, 2130968970, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969403, 2130969404, 2130969459, 2130969466, 2130969762, 2130969764, 2130969778};
    /**
     * Shares many ids with H1 and K1 but is laid out differently. 2130969208 to 2130969249 are
     * contiguous here, yet their slots differ from H1 because the smaller ids before them differ
     * in number. Each table needs its own slot constants.
     */
    public static final int[] I1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968676, 2130968677, 2130968678, 2130968756, 2130968887, 2130968890, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969197, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969262};
    public static final int[] J1 = new int[]{2130968892, 2130969471};
    /**
     * The two extra ids at slots 13 and 14, compared with H1, and the extra 2130968954, shift the
     * slots of all ids after them. A constant counted against H1 reads a different attribute here.
     */
    public static final int[] K1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968676, 2130968677, 2130968678, 2130968756, 2130968890, 2130968954, 2130968970, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969403, 2130969404, 2130969459, 2130969466, 2130969762, 2130969764};
    public static final int[] L1 = new int[]{2130969188, 2130969581};
    public static final int[] M1 = new int[]{16842931, 2130969200, 2130969201, 2130969202, 2130969250, 2130969260, 2130969261};
    public static final int[] N1 = new int[]{2130968636, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968941, 2130968942};
    public static final int[] O1 = new int[]{2130968634, 2130968635, 2130968675, 2130968819, 2130968975, 2130969102, 2130969557, 2130969691};
    public static final int[] P1 = new int[]{2130968991};
    public static final int[] Q1 = new int[]{2130968810, 2130968991, 2130969029, 2130969030, 2130969114, 2130969537, 2130969541};
    public static final int[] R1 = new int[]{2130968679, 2130968680};
    /**
     * 2130968991 sits at slot 4 here, after one smaller id and three others. Yet another slot for
     * the same attribute; see a and k.
     */
    public static final int[] U1 = new int[]{16842766, 2130968656, 2130968657, 2130968691, 2130968991, 2130969007, 2130969044, 2130969045, 2130969114, 2130969126, 2130969351, 2130969481, 2130969499, 2130969519, 2130969527, 2130969537, 2130969770};
    public static final int[] k2 = new int[]{2130968679};
    public static final int[] m2 = new int[]{2130969177, 2130969274};
    public static final int[] n2 = new int[]{2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094};
    public static final int[] o2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969086, 2130969095, 2130969096, 2130969097, 2130969769};
    public static final int[] p2 = new int[]{16843017, 16843264, 2130969100};
    /**
     * Three entries. u2 below lists the same ids minus the middle one, so slot 1 reads 16842960
     * here but 16842961 in u2. Reusing a slot constant across the two gives a different attribute.
     */
    public static final int[] t2 = new int[]{16842755, 16842960, 16842961};
    public static final int[] u2 = new int[]{16842755, 16842961};
    public static final int[] v2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] w2 = new int[]{16843173, 16844052};
    public static final int[] x2 = new int[]{2130968626, 2130968710, 2130968908, 2130968929, 2130969441, 2130969500, 2130969501, 2130969504, 2130969780};
    public static final int[] y2 = new int[]{2130969296, 2130969297, 2130969298, 2130969443, 2130969445, 2130969446, 2130969448, 2130969450};
    /**
     * Starts with 16843551 to 16843560 at slots 0 to 9. A2 and C2 drop 16843552 and 16843553, so
     * from 16843554 on their slots are two lower than here. Slot 2 is 16843553 here but 16843555
     * in A2.
     */
    public static final int[] z2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968933, 2130969101, 2130969403, 2130969405, 2130969762, 2130969764};
    /**
     * Has 20 entries, the same length as C2, and its first 16 ids match C2 exactly. They differ
     * only at the end: slot 16 holds 2130969782 here and 2130969781 in C2. The same slot constant
     * gives neighbouring but different ids in the last four positions.
     */
    public static final int[] A2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968933, 2130969101, 2130969403, 2130969405, 2130969762, 2130969764, 2130969782, 2130969783, 2130969784, 2130969785};
    public static final int[] B2 = new int[]{2130968933, 2130968970, 2130969101, 2130969186, 2130969405, 2130969459, 2130969461, 2130969462, 2130969463, 2130969464, 2130969551, 2130969762};
    /**
     * Mirrors A2 except for the tail: here 2130969781 to 2130969784 fill slots 16 to 19. A2 has
     * 2130969782 to 2130969785 there, so slot 19 reads a different id in each table.
     */
    public static final int[] C2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968933, 2130969101, 2130969403, 2130969405, 2130969762, 2130969764, 2130969781, 2130969782, 2130969783, 2130969784};
    public static final int[] D2 = new int[]{2130969101, 2130969405, 2130969406, 2130969407, 2130969433, 2130969435, 2130969436, 2130969766, 2130969767, 2130969768};
    /**
     * Has 67 entries, so slots 0 to 66 are valid. It leaves out 2130969239, which H1 lists, and
     * 2130969250. As a result, 2130969240 is at slot 45 here, one slot earlier than if the
     * contiguous run from 2130969208 were complete.
     */
    public static final int[] E2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968676, 2130968677, 2130968678, 2130968756, 2130968890, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969350, 2130969355, 2130969360, 2130969364};
    public static final int[] F2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968959, 2130968964, 2130969356, 2130969535};
    public static final int[] G2 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] H2 = new int[]{2130969142, 2130969146, 2130969757};
    public static final int[] I2 = new int[]{16843436, 16843437};
    public static final int[] J2 = new int[]{2130968649, 2130968650, 2130968651, 2130968652, 2130968656};
    public static final int[] P2 = new int[]{2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304};
    public static final int[] Q2 = new int[]{16843296, 16843916, 2130968983, 2130969544, 2130969545, 2130969546, 2130969547};
    /**
     * Seven smaller ids fill slots 0 to 6 before 2130968656 at slot 7. It shares the trailing pair
     * 2130969584 and 2130969585 with T3, e5 and r5, but at different slots in each.
     */
    public static final int[] Y2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968656, 2130968657, 2130968917, 2130968991, 2130969127, 2130969129, 2130969130, 2130969131, 2130969133, 2130969134, 2130969499, 2130969519, 2130969527, 2130969584, 2130969585, 2130969734};
    public static final int[] t3 = new int[]{16842766, 2130968761, 2130969517, 2130969550};
    public static final int[] y3 = new int[]{16843277, 2130968656, 2130968943, 2130968944, 2130968945, 2130968946, 2130969429, 2130969488, 2130969800, 2130969801, 2130969802};
    public static final int[] I3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969158, 2130969170, 2130969171, 2130969178, 2130969179, 2130969184};
    public static final int[] T3 = new int[]{16843237, 2130968749, 2130968763, 2130968765, 2130968766, 2130968767, 2130968768, 2130969499, 2130969519, 2130969527, 2130969575, 2130969584, 2130969585};
    public static final int[] U3 = new int[]{16843015, 2130968716, 2130968718, 2130968720, 2130968721, 2130968726, 2130968755, 2130968770, 2130969008, 2130969015, 2130969773};
    public static final int[] f4 = new int[]{2130969576, 2130969577};
    public static final int[] g4 = new int[]{2130968960, 2130968962, 2130968963, 2130968965, 2130969195};
    public static final int[] h4 = new int[]{2130968726, 2130969773};
    public static final int[] k4 = new int[]{2130969519, 2130969527};
    public static final int[] n4 = new int[]{2130969695, 2130969696, 2130969697, 2130969698, 2130969752, 2130969753, 2130969754};
    public static final int[] o4 = new int[]{16843958, 16844159, 2130969273};
    public static final int[] s4 = new int[]{16842804, 16844159, 2130969273};
    public static final int[] w4 = new int[]{2130968656, 2130968798, 2130969187};
    public static final int[] x4 = new int[]{2130969292, 2130969294, 2130969423, 2130969593, 2130969720};
    public static final int[] D4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Thirteen smaller ids precede the larger ones, so 2130968589 is at slot 13. The table has 23
     * entries, slots 0 to 22.
     */
    public static final int[] E4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968625, 2130968893, 2130969133, 2130969134, 2130969431, 2130969533, 2130969742};
    public static final int[] F4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969480, 2130969586};
    public static final int[] G4 = new int[]{2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370};
    public static final int[] H4 = new int[]{2130968629, 2130968970, 2130969402, 2130969404, 2130969459, 2130969762};
    public static final int[] I4 = new int[]{2130969434, 2130969437};
    public static final int[] J4 = new int[]{2130968632, 2130968930, 2130969197, 2130969371, 2130969403, 2130969538};
    public static final int[] K4 = new int[]{2130968947, 2130969198};
    public static final int[] L4 = new int[]{2130969636, 2130969637, 2130969638};
    public static final int[] M4 = new int[]{16843093, 16843097, 16843173, 2130969295, 2130969519};
    public static final int[] N4 = new int[]{2130968612, 2130968656, 2130968991, 2130969156, 2130969157, 2130969162, 2130969163, 2130969167, 2130969168, 2130969169, 2130969181, 2130969182, 2130969183, 2130969184, 2130969192, 2130969357};
    public static final int[] O4 = new int[]{2130969107, 2130969165, 2130969359, 2130969443, 2130969448, 2130969450, 2130969519, 2130969527};
    /**
     * A 36-entry table with four smaller ids at slots 0 to 3. Like N4 it contains ids from
     * 2130969157 to 2130969184, but it has extra entries among them. A slot counted against N4
     * lands on a different id here.
     */
    public static final int[] P4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968694, 2130968962, 2130968963, 2130968981, 2130968991, 2130969107, 2130969157, 2130969159, 2130969161, 2130969162, 2130969163, 2130969164, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969180, 2130969182, 2130969184, 2130969185, 2130969357, 2130969519, 2130969527, 2130969587, 2130969588, 2130969589, 2130969590, 2130969743};
    public static final int[] Q4 = new int[]{2130968795, 2130969635};
    public static final int[] R4 = new int[]{2130968967, 2130968968, 2130968969, 2130969272, 2130969346, 2130969354, 2130969408, 2130969427, 2130969438, 2130969744, 2130969745, 2130969746};
    public static final int[] S4 = new int[]{16843126, 16843465, 2130969440};
    public static final int[] T4 = new int[]{2130969572};
    public static final int[] U4 = new int[]{16842972, 16843551, 2130969239, 2130969403, 2130969778};
    public static final int[] V4 = new int[]{2130969327};
    public static final int[] X4 = new int[]{2130969362, 2130969774};
    public static final int[] Y4 = new int[]{2130969442, 2130969449};
    public static final int[] Z4 = new int[]{16842948, 16842987, 16842993, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969199, 2130969498, 2130969556, 2130969563};
    public static final int[] b5 = new int[]{2130969151};
    public static final int[] c5 = new int[]{2130968686};
    public static final int[] e5 = new int[]{16842804, 16843087, 16843088, 2130968656, 2130968948, 2130968950, 2130968991, 2130969099, 2130969115, 2130969423, 2130969584, 2130969585, 2130969718};
    /**
     * Twenty-nine entries, slots 0 to 28. 2130968656 sits at slot 11 here. It also appears in many
     * other tables (e, Z, b0, U1, Y2, A5 and more) at a different slot in each.
     */
    public static final int[] f5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968627, 2130968628, 2130968639, 2130968646, 2130968656, 2130968800, 2130968883, 2130968949, 2130969104, 2130969107, 2130969115, 2130969138, 2130969196, 2130969484, 2130969485, 2130969510, 2130969511, 2130969512, 2130969591, 2130969600, 2130969772, 2130969779};
    public static final int[] g5 = new int[]{2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922};
    public static final int[] r5 = new int[]{2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130969519, 2130969527, 2130969584, 2130969585};
    public static final int[] s5 = new int[]{16843039, 16843040, 16843840, 2130968656, 2130968681, 2130968911, 2130969519, 2130969527};
    /**
     * Thirty entries, the first five smaller ids at slots 0 to 4. The last three, 2130969755 to
     * 2130969757, match the last entry of H2, which holds 2130969757 at slot 2.
     */
    public static final int[] y5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969105, 2130969106, 2130969190, 2130969191, 2130969363, 2130969692, 2130969693, 2130969694, 2130969699, 2130969700, 2130969701, 2130969705, 2130969706, 2130969707, 2130969708, 2130969709, 2130969713, 2130969714, 2130969715, 2130969748, 2130969749, 2130969750, 2130969755, 2130969756, 2130969757};
    public static final int[] z5 = new int[]{2130969553, 2130969554, 2130969555};
    public static final int[] A5 = new int[]{16843039, 2130968610, 2130968630, 2130968653, 2130968656, 2130968657, 2130968991, 2130969347, 2130969519, 2130969527};
    public static final int[] L5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969474};
    public static final int[] M5 = new int[]{16842960, 2130968891};
    /**
     * Same ids in the same order as h, so slot constants are interchangeable between the two. Each
     * table is still a separate array.
     */
    public static final int[] N5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * One entry, read at slot 0. The same id is at slot 1 of i and slot 0 of j, so a constant
     * counted for i does not fit here.
     */
    public static final int[] O5 = new int[]{16843161};
    public static final int[] P5 = new int[]{2130968951};
    public static final int[] Q5 = new int[]{16843044, 16843045, 16843074, 2130969539, 2130969561, 2130969602, 2130969603, 2130969605, 2130969702, 2130969703, 2130969704, 2130969747, 2130969759, 2130969760};
    /**
     * One entry. The same id also ends h4 at slot 1 and U3 at slot 10.
     */
    public static final int[] R5 = new int[]{2130969773};
    public static final int[] S5 = new int[]{16842754, 16842994, 16843087};
    /**
     * Twenty-seven increasing ids from 2130969606 to 2130969634. A few in that range are absent
     * (2130969628 and 2130969631), so a slot is not simply the id minus the first id once past the
     * first absence.
     */
    public static final int[] W5 = new int[]{2130969606, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611, 2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969629, 2130969630, 2130969632, 2130969633, 2130969634};
    /**
     * Twelve smaller ids at slots 0 to 11, then the four larger ids at slots 12 to 15. Those four
     * are the same ones u holds at much higher slots, so the two tables read the same attributes
     * through different constants.
     */
    public static final int[] y6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969087, 2130969096, 2130969639, 2130969688};
    public static final int[] M6 = new int[]{2130969683};
    /**
     * A long table: seven smaller ids at slots 0 to 6, then runs of consecutive larger ids. Any
     * constant used with it must stay below its length, and an insertion anywhere renumbers every
     * later slot.
     */
    public static final int[] O6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968931, 2130968932, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969016, 2130969017, 2130969020, 2130969109, 2130969110, 2130969111, 2130969112, 2130969118, 2130969119, 2130969120, 2130969121, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969467, 2130969468, 2130969469, 2130969477, 2130969478, 2130969479, 2130969519, 2130969527, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969597, 2130969598, 2130969599};
    public static final int[] j8 = new int[]{16842804, 2130969005, 2130969006};
    /**
     * Two smaller ids and three others put 2130968894 at slot 5. The run to 2130968899 fills slots
     * 5 to 10 here, while the same run fills slots 3 to 8 in a.
     */
    public static final int[] n8 = new int[]{16842927, 16843072, 2130968717, 2130968808, 2130968809, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130969291, 2130969293, 2130969348, 2130969357, 2130969421, 2130969422, 2130969474, 2130969592, 2130969594, 2130969595, 2130969719, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969730, 2130969731};
    public static final int[] o8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968656, 2130969536};
    public static final int[] p8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
    public static final int[] q8 = new int[]{16842960, 2130968645, 2130968888, 2130968889, 2130968986, 2130969198, 2130969400, 2130969459, 2130969564, 2130969761, 2130969763};
    public static final int[] r8 = new int[]{2130968891, 2130969493, 2130969494, 2130969495, 2130969496};
    public static final int[] s8 = new int[]{16842752, 16842970, 2130969444, 2130969447, 2130969690};
    /**
     * Three entries, slots 0 to 2. Its last two ids are also consecutive in U1 and Y2, but at
     * different slots there.
     */
    public static final int[] t8 = new int[]{16842964, 2130968656, 2130968657};
    /**
     * A single id, so only slot 0 is valid. The same id begins H1, I1, K1 and E2, where it is also
     * at slot 0.
     */
    public static final int[] u8 = new int[]{16842948};
    /**
     * The last table, three entries with slots 0 to 2. Its first id, 16842960, is also in i, t2,
     * M5, q8 and others at varying slots, so its slot constants must be counted against this table
     * alone.
     */
    public static final int[] v8 = new int[]{16842960, 16842994, 16842995};
}
