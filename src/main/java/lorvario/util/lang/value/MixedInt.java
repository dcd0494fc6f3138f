/*
 * Stores one int spread over four int fields, so no single field holds the plain value, and
 * rebuilds and checks it on every read. setValue splits the value into four bytes, derives four
 * filler bytes from it, and writes two copies of the value bytes plus the filler into mA to mD
 * using the layout chosen by mSa. getValue pulls all sixteen bytes back out, reassembles both
 * copies with the same layout, and throws a RuntimeException when they differ. Every other member
 * goes through these two methods, including the arithmetic helpers, equals, hashCode and toString,
 * so any of them can throw on a mismatch. mSa is fixed per instance, so for each layout the two
 * switches must agree slot for slot.
 */
package lorvario.util.lang.value;

import java.io.Serializable;

import lorvario.util.math.CalcUtils;

/**
 * int wrapper that keeps its value scrambled across several fields and checks it on every read.
 */
public class MixedInt implements Serializable {

	/**
	 * Bound passed to nextInt when a layout index is picked, so a new instance gets an mSa from 0
	 * to MAX_COUNT - 1.
	 */
	public static final int MAX_COUNT = 24;

	private static final long serialVersionUID = -5328155459736745439L;

	/**
	 * The four storage words. Each of their sixteen bytes holds either a value byte or a filler
	 * byte. Which slot holds which byte depends only on mSa. They are serialized together with
	 * mSa, so a restored instance decodes with the layout it was written with.
	 */
	private int mA;
	private int mB;
	private int mC;
	private int mD;
	/** selects the byte layout used to scatter the value and its check copy */
	private int mSa = CalcUtils.random().nextInt( MAX_COUNT );

	/**
	 * Leaves mA to mD at zero. Every case then rebuilds 0 for both copies, so getValue returns 0
	 * without throwing.
	 */
	public MixedInt() {
	}

	/**
	 * Routes through setValue so the layout picked by the field initializer is already in place
	 * when the value is scattered.
	 */
	public MixedInt(int value) {
		setValue( value );
	}

	/**
	 * Reads (and checks) before writing, so a mismatched state throws instead of being
	 * overwritten. Integer.MAX_VALUE wraps to Integer.MIN_VALUE by int arithmetic.
	 */
	public void increase() {
		setValue( getValue() + 1 );
	}

	/**
	 * Same read-check-write order as increase. Integer.MIN_VALUE wraps to Integer.MAX_VALUE.
	 */
	public void decrease() {
		setValue( getValue() - 1 );
	}

	/**
	 * A negative summand subtracts. Overflow wraps silently, as for any int addition.
	 */
	public void add(int summand) {
		setValue( getValue() + summand );
	}

	/**
	 * Rebuilds two candidate values, high and low, each from four bytes taken from fixed slots for
	 * the current mSa. Returns the value only when the two agree. Any edit to one case here needs
	 * the matching edit to the same case in setValue.
	 */
	public int getValue() {

		int high;
		int low;

		// The cast to byte keeps only the low 8 bits, so each of these sixteen locals is exactly
		// one byte slot of a storage word.
		byte a0 = (byte) mA;
		byte a1 = (byte) ( mA >>> 8 );
		byte a2 = (byte) ( mA >>> 16 );
		byte a3 = (byte) ( mA >>> 24 );

		// Arithmetic shifts here give the same bytes as the unsigned shifts used for mA and mC,
		// because the cast drops every bit above the lowest eight.
		byte b0 = (byte) mB;
		byte b1 = (byte) ( mB >> 8 );
		byte b2 = (byte) ( mB >> 16 );
		byte b3 = (byte) ( mB >> 24 );

		byte c0 = (byte) mC;
		byte c1 = (byte) ( mC >>> 8 );
		byte c2 = (byte) ( mC >>> 16 );
		byte c3 = (byte) ( mC >>> 24 );

		byte d0 = (byte) mD;
		byte d1 = (byte) ( mD >> 8 );
		byte d2 = (byte) ( mD >> 16 );
		byte d3 = (byte) ( mD >> 24 );

		// both copies of the value must match, otherwise the memory was tampered with
		switch ( mSa ) {
		// Worked through with setValue case 0: b3, b1, a0, a3 hold v0, v1, v2, v3 and c3, d3, d2,
		// d0 hold v0, v1, v2, v3. So high is rebuilt from mA and mB, low from mC and mD, and no
		// filler slot is read. The & 0xFF masks stop sign extension of negative bytes from
		// smearing into the higher positions.
		case 0:
			high = b3 & 0xFF | ( b1 & 0xFF ) << 8 | ( a0 & 0xFF ) << 16 | ( a3 & 0xFF ) << 24;
			low = c3 & 0xFF | ( d3 & 0xFF ) << 8 | ( d2 & 0xFF ) << 16 | ( d0 & 0xFF ) << 24;
			break;
		case 1:
			high = a3 & 0xFF | ( b3 & 0xFF ) << 8 | ( b0 & 0xFF ) << 16 | ( a0 & 0xFF ) << 24;
			low = c0 & 0xFF | ( c1 & 0xFF ) << 8 | ( c3 & 0xFF ) << 16 | ( d0 & 0xFF ) << 24;
			break;
		case 2:
			high = a2 & 0xFF | ( b2 & 0xFF ) << 8 | ( b1 & 0xFF ) << 16 | ( a0 & 0xFF ) << 24;
			low = c0 & 0xFF | ( c3 & 0xFF ) << 8 | ( d3 & 0xFF ) << 16 | ( d1 & 0xFF ) << 24;
			break;
		case 3:
			high = a3 & 0xFF | ( a1 & 0xFF ) << 8 | ( b2 & 0xFF ) << 16 | ( b1 & 0xFF ) << 24;
			low = d3 & 0xFF | ( d2 & 0xFF ) << 8 | ( c3 & 0xFF ) << 16 | ( c2 & 0xFF ) << 24;
			break;
		case 4:
			high = a2 & 0xFF | ( a1 & 0xFF ) << 8 | ( a3 & 0xFF ) << 16 | ( b1 & 0xFF ) << 24;
			low = d0 & 0xFF | ( d3 & 0xFF ) << 8 | ( c1 & 0xFF ) << 16 | ( c2 & 0xFF ) << 24;
			break;
		case 5:
			high = b3 & 0xFF | ( b2 & 0xFF ) << 8 | ( b1 & 0xFF ) << 16 | ( a0 & 0xFF ) << 24;
			low = c3 & 0xFF | ( c2 & 0xFF ) << 8 | ( d3 & 0xFF ) << 16 | ( d1 & 0xFF ) << 24;
			break;
		case 6:
			high = b1 & 0xFF | ( a0 & 0xFF ) << 8 | ( a3 & 0xFF ) << 16 | ( b0 & 0xFF ) << 24;
			low = d1 & 0xFF | ( c3 & 0xFF ) << 8 | ( c1 & 0xFF ) << 16 | ( c2 & 0xFF ) << 24;
			break;
		case 7:
			high = b3 & 0xFF | ( a1 & 0xFF ) << 8 | ( a2 & 0xFF ) << 16 | ( a3 & 0xFF ) << 24;
			low = c3 & 0xFF | ( c1 & 0xFF ) << 8 | ( d3 & 0xFF ) << 16 | ( d2 & 0xFF ) << 24;
			break;
		case 8:
			high = a2 & 0xFF | ( a3 & 0xFF ) << 8 | ( b3 & 0xFF ) << 16 | ( b0 & 0xFF ) << 24;
			low = c1 & 0xFF | ( d2 & 0xFF ) << 8 | ( c0 & 0xFF ) << 16 | ( d3 & 0xFF ) << 24;
			break;
		case 9:
			high = a0 & 0xFF | ( b0 & 0xFF ) << 8 | ( a2 & 0xFF ) << 16 | ( b3 & 0xFF ) << 24;
			low = d1 & 0xFF | ( c0 & 0xFF ) << 8 | ( c2 & 0xFF ) << 16 | ( d2 & 0xFF ) << 24;
			break;
		case 10:
			high = a1 & 0xFF | ( a0 & 0xFF ) << 8 | ( b2 & 0xFF ) << 16 | ( a2 & 0xFF ) << 24;
			low = d3 & 0xFF | ( c0 & 0xFF ) << 8 | ( d2 & 0xFF ) << 16 | ( d0 & 0xFF ) << 24;
			break;
		case 11:
			high = a2 & 0xFF | ( b2 & 0xFF ) << 8 | ( a3 & 0xFF ) << 16 | ( b3 & 0xFF ) << 24;
			low = c3 & 0xFF | ( c2 & 0xFF ) << 8 | ( d2 & 0xFF ) << 16 | ( c0 & 0xFF ) << 24;
			break;
		case 12:
			high = a1 & 0xFF | ( a0 & 0xFF ) << 8 | ( b2 & 0xFF ) << 16 | ( b3 & 0xFF ) << 24;
			low = d1 & 0xFF | ( c1 & 0xFF ) << 8 | ( d0 & 0xFF ) << 16 | ( c0 & 0xFF ) << 24;
			break;
		case 13:
			high = a0 & 0xFF | ( b0 & 0xFF ) << 8 | ( a2 & 0xFF ) << 16 | ( b3 & 0xFF ) << 24;
			low = d3 & 0xFF | ( d1 & 0xFF ) << 8 | ( c1 & 0xFF ) << 16 | ( d2 & 0xFF ) << 24;
			break;
		case 14:
			high = a1 & 0xFF | ( b2 & 0xFF ) << 8 | ( b3 & 0xFF ) << 16 | ( a2 & 0xFF ) << 24;
			low = d2 & 0xFF | ( d1 & 0xFF ) << 8 | ( c2 & 0xFF ) << 16 | ( c0 & 0xFF ) << 24;
			break;
		case 15:
			high = a2 & 0xFF | ( b3 & 0xFF ) << 8 | ( a1 & 0xFF ) << 16 | ( b2 & 0xFF ) << 24;
			low = d3 & 0xFF | ( d2 & 0xFF ) << 8 | ( c3 & 0xFF ) << 16 | ( d0 & 0xFF ) << 24;
			break;
		case 16:
			high = b3 & 0xFF | ( a2 & 0xFF ) << 8 | ( a0 & 0xFF ) << 16 | ( b1 & 0xFF ) << 24;
			low = d3 & 0xFF | ( d0 & 0xFF ) << 8 | ( c1 & 0xFF ) << 16 | ( c2 & 0xFF ) << 24;
			break;
		case 17:
			high = b1 & 0xFF | ( a1 & 0xFF ) << 8 | ( b3 & 0xFF ) << 16 | ( b0 & 0xFF ) << 24;
			low = c0 & 0xFF | ( c2 & 0xFF ) << 8 | ( d1 & 0xFF ) << 16 | ( d0 & 0xFF ) << 24;
			break;
		case 18:
			high = b3 & 0xFF | ( a2 & 0xFF ) << 8 | ( b1 & 0xFF ) << 16 | ( b0 & 0xFF ) << 24;
			low = d0 & 0xFF | ( c0 & 0xFF ) << 8 | ( d3 & 0xFF ) << 16 | ( d1 & 0xFF ) << 24;
			break;
		case 19:
			high = b3 & 0xFF | ( a0 & 0xFF ) << 8 | ( b1 & 0xFF ) << 16 | ( a1 & 0xFF ) << 24;
			low = d1 & 0xFF | ( c1 & 0xFF ) << 8 | ( d2 & 0xFF ) << 16 | ( c0 & 0xFF ) << 24;
			break;
		case 20:
			high = a0 & 0xFF | ( a3 & 0xFF ) << 8 | ( b0 & 0xFF ) << 16 | ( a2 & 0xFF ) << 24;
			low = d2 & 0xFF | ( c0 & 0xFF ) << 8 | ( c2 & 0xFF ) << 16 | ( d3 & 0xFF ) << 24;
			break;
		case 21:
			high = b2 & 0xFF | ( b3 & 0xFF ) << 8 | ( b0 & 0xFF ) << 16 | ( b1 & 0xFF ) << 24;
			low = d1 & 0xFF | ( d0 & 0xFF ) << 8 | ( d2 & 0xFF ) << 16 | ( c3 & 0xFF ) << 24;
			break;
		case 22:
			high = b1 & 0xFF | ( a1 & 0xFF ) << 8 | ( a3 & 0xFF ) << 16 | ( a0 & 0xFF ) << 24;
			low = d3 & 0xFF | ( c3 & 0xFF ) << 8 | ( d1 & 0xFF ) << 16 | ( c1 & 0xFF ) << 24;
			break;
		case 23:
			high = b2 & 0xFF | ( a0 & 0xFF ) << 8 | ( a1 & 0xFF ) << 16 | ( b3 & 0xFF ) << 24;
			low = c2 & 0xFF | ( d2 & 0xFF ) << 8 | ( d3 & 0xFF ) << 16 | ( d1 & 0xFF ) << 24;
			break;
		case 24:
			high = b1 & 0xFF | ( a0 & 0xFF ) << 8 | ( b2 & 0xFF ) << 16 | ( a2 & 0xFF ) << 24;
			low = d3 & 0xFF | ( d0 & 0xFF ) << 8 | ( d2 & 0xFF ) << 16 | ( c1 & 0xFF ) << 24;
			break;

		// An mSa without a case yields 1 against 0, so the read always throws rather than
		// returning an unchecked value.
		default:
			high = 1;
			low = 0;
		}

		// A change to any single value byte alters only one of the two copies, which makes them
		// differ and triggers this exception.
		if ( high != low ) {
			throw new RuntimeException( "Memory value cheated." );
		}

		return low;
	}

	public void setValue(int value) {

		// Value bytes v0 (lowest) to v3 (highest). The parameter is reused below, so these must be
		// taken first.
		byte v0 = (byte) value;
		byte v1 = (byte) ( value >> 8 );
		byte v2 = (byte) ( value >> 16 );
		byte v3 = (byte) ( value >> 24 );

		// filler bytes derived from the value, mixed in between the real bytes
		value = ( value + 1 ) * 31 * 7;
		// Together with the line above, this derives filler from the value. Tracing 0: (0+1)*217 =
		// 217, then 217 ^ 434 = 363, then 363 ^ 11 = 352, then 352 ^ 180224 = 180576 = 0x2C160,
		// giving m0 0x60, m1 0xC1, m2 0x02, m3 0x00. The multiplication wraps silently on
		// overflow.
		value = value ^ ( value << 1 );
		value = value ^ ( value >>> 5 );
		value = value ^ ( value << 9 );

		// Filler bytes fill the eight slots per layout that do not hold value bytes. In case 0,
		// for example, getValue never reads them, so the mixing formula can change without
		// breaking reads.
		byte m0 = (byte) value;
		byte m1 = (byte) ( value >> 8 );
		byte m2 = (byte) ( value >> 16 );
		byte m3 = (byte) ( value >> 24 );

		// Each case writes every one of mA to mD in full, with each value byte placed twice and
		// each filler byte twice.
		switch ( mSa ) {
		// Value bytes land in a3 a0 b1 b3 for the high copy and d0 d2 d3 c3 for the low copy,
		// matching getValue case 0. The remaining slots take m0 to m3.
		case 0:
			mA = v2 & 0xFF | ( m0 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			mB = m1 & 0xFF | ( v1 & 0xFF ) << 8 | ( m2 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mC = m2 & 0xFF | ( m1 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mD = v3 & 0xFF | ( m0 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			break;
		case 1:
			mA = v3 & 0xFF | ( m0 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mB = v2 & 0xFF | ( m2 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			mC = v0 & 0xFF | ( v1 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mD = v3 & 0xFF | ( m0 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			break;
		case 2:
			mA = v3 & 0xFF | ( m2 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( m3 & 0xFF ) << 24;
			mB = m1 & 0xFF | ( v2 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			mC = v0 & 0xFF | ( m0 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			mD = m3 & 0xFF | ( v3 & 0xFF ) << 8 | ( m2 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			break;
		case 3:
			mA = m1 & 0xFF | ( v1 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mB = m3 & 0xFF | ( v3 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mC = m2 & 0xFF | ( m1 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mD = m0 & 0xFF | ( m3 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			break;
		case 4:
			mA = m3 & 0xFF | ( v1 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mB = m2 & 0xFF | ( v3 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			mC = m1 & 0xFF | ( v2 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( m3 & 0xFF ) << 24;
			mD = v0 & 0xFF | ( m2 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			break;
		case 5:
			mA = v3 & 0xFF | ( m3 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			mB = m2 & 0xFF | ( v2 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mC = m2 & 0xFF | ( m0 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mD = m1 & 0xFF | ( v3 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			break;
		case 6:
			mA = v1 & 0xFF | ( m2 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mB = v3 & 0xFF | ( v0 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			mC = m1 & 0xFF | ( v2 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			mD = m3 & 0xFF | ( v0 & 0xFF ) << 8 | ( m2 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			break;
		case 7:
			mA = m0 & 0xFF | ( v1 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			mB = m3 & 0xFF | ( m1 & 0xFF ) << 8 | ( m2 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mC = m0 & 0xFF | ( v1 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mD = m2 & 0xFF | ( m3 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			break;
		case 8:
			mA = m0 & 0xFF | ( m2 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			mB = v3 & 0xFF | ( m3 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mC = v2 & 0xFF | ( v0 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			mD = m0 & 0xFF | ( m2 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			break;
		case 9:
			mA = v0 & 0xFF | ( m0 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			mB = v1 & 0xFF | ( m3 & 0xFF ) << 8 | ( m2 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			mC = v1 & 0xFF | ( m0 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m3 & 0xFF ) << 24;
			mD = m1 & 0xFF | ( v0 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			break;
		case 10:
			mA = v1 & 0xFF | ( v0 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( m3 & 0xFF ) << 24;
			mB = m2 & 0xFF | ( m0 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			mC = v1 & 0xFF | ( m0 & 0xFF ) << 8 | ( m2 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			mD = v3 & 0xFF | ( m3 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			break;
		case 11:
			mA = m3 & 0xFF | ( m2 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mB = m0 & 0xFF | ( m1 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			mC = v3 & 0xFF | ( m0 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mD = m3 & 0xFF | ( m1 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			break;
		case 12:
			mA = v1 & 0xFF | ( v0 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			mB = m2 & 0xFF | ( m0 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			mC = v3 & 0xFF | ( v1 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mD = v2 & 0xFF | ( v0 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( m3 & 0xFF ) << 24;
			break;
		case 13:
			mA = v0 & 0xFF | ( m1 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			mB = v1 & 0xFF | ( m2 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			mC = m2 & 0xFF | ( v2 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			mD = m1 & 0xFF | ( v1 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			break;
		case 14:
			mA = m1 & 0xFF | ( v0 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mB = m3 & 0xFF | ( m0 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mC = v3 & 0xFF | ( m2 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			mD = m1 & 0xFF | ( v1 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( m3 & 0xFF ) << 24;
			break;
		case 15:
			mA = m3 & 0xFF | ( v2 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			mB = m2 & 0xFF | ( m0 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			mC = m3 & 0xFF | ( m0 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mD = v3 & 0xFF | ( m2 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			break;
		case 16:
			mA = v2 & 0xFF | ( m3 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			mB = m2 & 0xFF | ( v3 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mC = m1 & 0xFF | ( v2 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( m3 & 0xFF ) << 24;
			mD = v1 & 0xFF | ( m0 & 0xFF ) << 8 | ( m2 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			break;
		case 17:
			mA = m3 & 0xFF | ( v1 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mB = v3 & 0xFF | ( v0 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mC = v0 & 0xFF | ( m0 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mD = v3 & 0xFF | ( v2 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			break;
		case 18:
			mA = m0 & 0xFF | ( m1 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mB = v3 & 0xFF | ( v2 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mC = v1 & 0xFF | ( m0 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mD = v0 & 0xFF | ( v3 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			break;
		case 19:
			mA = v1 & 0xFF | ( v3 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mB = m0 & 0xFF | ( v2 & 0xFF ) << 8 | ( m3 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			mC = v3 & 0xFF | ( v1 & 0xFF ) << 8 | ( m2 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			mD = m3 & 0xFF | ( v0 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m1 & 0xFF ) << 24;
			break;
		case 20:
			mA = v0 & 0xFF | ( m3 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			mB = v2 & 0xFF | ( m1 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mC = v1 & 0xFF | ( m3 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			mD = m2 & 0xFF | ( m1 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			break;
		case 21:
			mA = m0 & 0xFF | ( m3 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mB = v2 & 0xFF | ( v3 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			mC = m1 & 0xFF | ( m3 & 0xFF ) << 8 | ( m2 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			mD = v1 & 0xFF | ( v0 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			break;
		case 22:
			mA = v3 & 0xFF | ( v1 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			mB = m3 & 0xFF | ( v0 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mC = m3 & 0xFF | ( v3 & 0xFF ) << 8 | ( m1 & 0xFF ) << 16 | ( v1 & 0xFF ) << 24;
			mD = m2 & 0xFF | ( v2 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			break;
		case 23:
			mA = v1 & 0xFF | ( v2 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mB = m1 & 0xFF | ( m3 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( v3 & 0xFF ) << 24;
			mC = m1 & 0xFF | ( m0 & 0xFF ) << 8 | ( v0 & 0xFF ) << 16 | ( m3 & 0xFF ) << 24;
			mD = m2 & 0xFF | ( v3 & 0xFF ) << 8 | ( v1 & 0xFF ) << 16 | ( v2 & 0xFF ) << 24;
			break;
		case 24:
			mA = v1 & 0xFF | ( m1 & 0xFF ) << 8 | ( v3 & 0xFF ) << 16 | ( m0 & 0xFF ) << 24;
			mB = m3 & 0xFF | ( v0 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mC = m1 & 0xFF | ( v3 & 0xFF ) << 8 | ( m0 & 0xFF ) << 16 | ( m2 & 0xFF ) << 24;
			mD = v1 & 0xFF | ( m3 & 0xFF ) << 8 | ( v2 & 0xFF ) << 16 | ( v0 & 0xFF ) << 24;
			break;

		// Leaves the storage words unchanged. getValue's own default case throws for such an mSa
		// anyway.
		default:
			break;
		}

	}

	/**
	 * Follows the decoded value, so it stays consistent with equals. It changes after any
	 * mutation, and it can throw on a mismatch.
	 */
	@Override
	public int hashCode() {
		return getValue();
	}

	/**
	 * Compares decoded values, not the storage words. Two instances with different layouts but the
	 * same value are therefore equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if ( this != obj ) {
			if ( obj == null ) {
				result = false;
			}
			else if ( this.getClass() != obj.getClass() ) {
				// The exact class must match, so a subclass instance is never equal to a plain
				// MixedInt here.
				result = false;
			}
			else {
				MixedInt o = (MixedInt) obj;
				if ( o.getValue() != this.getValue() ) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Typed variant of equals with no class check, so it also compares against subclass instances.
	 * Null gives false, and the same reference gives true without decoding.
	 */
	public boolean equalsTo(MixedInt obj) {
		boolean result = true;
		if ( this != obj ) {
			if ( obj == null ) {
				result = false;
			}
			else if ( obj.getValue() != this.getValue() ) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Decimal text of the checked value. Like every reader here, it throws when the copies
	 * disagree.
	 */
	@Override
	public String toString() {
		return String.valueOf( getValue() );
	}

	/**
	 * Wraps each int in its own MixedInt, so every element gets an independently drawn layout.
	 * Empty input gives an empty array. A null array fails at values.length with a
	 * NullPointerException.
	 */
	public static MixedInt[] asArray(int... values) {
		int length = values.length;
		MixedInt[] mis = new MixedInt[length];
		// Array order is preserved: element i holds values[i].
		for ( int i = 0; i < length; i++ ) {
			mis[ i ] = new MixedInt( values[ i ] );
		}
		return mis;
	}

}
