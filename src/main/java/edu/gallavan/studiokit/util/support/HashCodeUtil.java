package edu.gallavan.studiokit.util.support;

import java.lang.reflect.Array;

/**
 * Chained hashing: each call returns 37 * previous result + the field's hash. Pass each result in
 * as the next seed.
 */
public class HashCodeUtil {
  /**
   * Seed, used in place of a previous hash of 0. Don't change this value.
   */
  public static final int SEED = 23;

  /**
   * Returns a hash code for a <code>boolean</code> value.
   *
   * @param aSeed int that is the result of the previous hash.
   * @param aBoolean boolean to be hashed.
   * @return int resulting hash.
   */
  public static int hash(int aSeed, boolean aBoolean) {
    // A seed of 0 is replaced by SEED, so chains that start at 0 or at 23 match, e.g. hash(0,
    // true) = 37 * 23 + 1 = 852.
    return firstTerm(aSeed == 0 ? SEED : aSeed) + (aBoolean ? 1 : 0);
  }

  /**
   * Returns a hash code for a <code>char</code> value.
   *
   * @param aSeed int that is the result of the previous hash.
   * @param aChar char to be hashed.
   * @return int resulting hash.
   */
  public static int hash(int aSeed, char aChar) {
    return firstTerm(aSeed == 0 ? SEED : aSeed) + (int)aChar;
  }

  /**
   * Returns a hash code for an <code>int</code> value.
   *
   * @param aSeed int that is the result of the previous hash.
   * @param aInt int to be hashed.
   * @return int resulting hash.
   */
  public static int hash(int aSeed, int aInt) {
    return firstTerm(aSeed == 0 ? SEED : aSeed) + aInt;
  }

  /**
   * Returns a hash code for a <code>long</code> value.
   *
   * @param aSeed int that is the result of the previous hash.
   * @param aLong long to be hashed.
   * @return int resulting hash.
   */
  public static int hash(int aSeed, long aLong) {
    // Folds the high and low 32 bits together with XOR, so every bit affects the result.
    return firstTerm(aSeed == 0 ? SEED : aSeed) + (int)(aLong ^ (aLong >>> 32));
  }

  /**
   * Returns a hash code for a <code>float</code> value.
   *
   * @param aSeed int that is the result of the previous hash.
   * @param aFloat float to be hashed.
   * @return int resulting hash.
   */
  
  public static int hash( int aSeed , float aFloat ) {
    // Hashes the bit pattern, so 0.0f and -0.0f differ and all NaNs hash the same.
    return hash( aSeed == 0 ? SEED : aSeed, Float.floatToIntBits(aFloat));
  }
  
  /**
   * Returns a hash code for a <code>double</code> value.
   * 
   * @param aSeed int that is the result of the previous hash.
   * @param aDouble double to be hashed.
   * @return int resulting hash.
   */
  
  public static int hash( int aSeed , double aDouble ) {
    return hash( aSeed == 0 ? SEED : aSeed, Double.doubleToLongBits(aDouble) );
  }

  /**
   * <code>aObject</code> is a possibly-null object field, and possibly an array.
   *
   * If <code>aObject</code> is an array, then each element may be a primitive
   * or a possibly-null object.
   * 
   * @param aSeed int that is the result of the previous hash.
   * @param aObject Object to be hashed, or <code>null</code>.
   * @return int resulting hash.
   */
  public static int hash(int aSeed , Object aObject) {
    // null adds 0. A non-array adds its hashCode(). An array adds each element in order, walking
    // into nested arrays. An empty array returns the seed unchanged.
    int result = aSeed == 0 ? SEED : aSeed;
    if (aObject == null) {
      result = hash(result, 0);
    }
    else if (!isArray(aObject)) {
      result = hash(result, aObject.hashCode());
    }
    else {
      int length = Array.getLength(aObject);
      for (int idx = 0; idx < length; ++idx) {
        // Array.get boxes primitive elements, so they go through their wrapper's hashCode().
        Object item = Array.get(aObject, idx);
        // Recursively use hash( ... ) for the item in the array.
        result = hash(result, item);
      }
    }
    return result;
  }
  
  // PRIVATE //
  private static final int ODD_PRIME_NUMBER = 37;
  
  /**
   * Overflow wraps around in int arithmetic, which is acceptable for a hash.
   */
  private static int firstTerm( int aSeed ){
      return ODD_PRIME_NUMBER * aSeed;
  }

  private static boolean isArray(Object aObject){
      return aObject.getClass().isArray();
  }
}
