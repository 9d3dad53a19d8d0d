/*
 * Holds sixteen char fields that start at zero and are read and written only through getters and
 * setters. Each setter masks its argument so that stored values stay in a fixed range. Most fields
 * keep the low eight bits (0..255), j keeps four bits (0..15), and b and c keep one bit (0 or 1).
 * Getters return the stored value unchanged, so callers can rely on these ranges.
 */
package com.cynevik.encrypt.SA2;

class VarietyStruct {
	private char x1 = 0;
	private char x2 = 0;
	private char x3 = 0;
	private char y1 = 0;
	private char y2 = 0;
	private char y3 = 0;
	private char z1 = 0;
	private char z2 = 0;
	private char z3 = 0;
	private char t1 = 0;
	private char t2 = 0;
	private char t3 = 0;
	private char a = 0;
	private char j = 0;
	private char b = 0;
	private char c = 0;

	public VarietyStruct() {
	}

	public char get_x1() {
		return x1;
	}

	public char get_x2() {
		return x2;
	}

	public char get_x3() {
		return x3;
	}

	public char get_y1() {
		return y1;
	}

	public char get_y2() {
		return y2;
	}

	public char get_y3() {
		return y3;
	}

	public char get_z1() {
		return z1;
	}

	public char get_z2() {
		return z2;
	}

	public char get_z3() {
		return z3;
	}

	public char get_t1() {
		return t1;
	}

	public char get_t2() {
		return t2;
	}

	public char get_t3() {
		return t3;
	}

	public char get_a() {
		return a;
	}

	public char get_b() {
		return b;
	}

	public char get_c() {
		return c;
	}

	public char get_j() {
		return j;
	}

	public void set_x1(char c) {
		// Keeps only the low byte, so (char)0x1234 is stored as 0x34; the other eight-bit setters
		// work the same way.
		x1 = (char) (c & 0x00FF);
	}

	public void set_x2(char c) {
		x2 = (char) (c & 0x00FF);
	}

	public void set_x3(char c) {
		x3 = (char) (c & 0x00FF);
	}

	public void set_y1(char c) {
		y1 = (char) (c & 0x00FF);
	}

	public void set_y2(char c) {
		y2 = (char) (c & 0x00FF);
	}

	public void set_y3(char c) {
		y3 = (char) (c & 0x00FF);
	}

	public void set_z1(char c) {
		z1 = (char) (c & 0x00FF);
	}

	public void set_z2(char c) {
		z2 = (char) (c & 0x00FF);
	}

	public void set_z3(char c) {
		z3 = (char) (c & 0x00FF);
	}

	public void set_t1(char c) {
		t1 = (char) (c & 0x00FF);
	}

	public void set_t2(char c) {
		t2 = (char) (c & 0x00FF);
	}

	public void set_t3(char c) {
		t3 = (char) (c & 0x00FF);
	}

	public void set_a(char c) {
		a = (char) (c & 0x00FF);
	}

	public void set_j(char c) {
		// Four-bit mask, so 'A' (0x41) is stored as 0x1.
		j = (char) (c & 0x000F);
	}

	public void set_b(char c) {
		// Only the lowest bit survives, so an even char stores 0 and an odd one stores 1.
		b = (char) (c & 0x0001);
	}

	public void set_c(char ch) {
		c = (char) (ch & 0x0001);
	}

	private void out(char c, boolean bGet, String smsg) {
	}
}
