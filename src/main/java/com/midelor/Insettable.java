/*
 * Declares no members; implementing it only tags a type.
 */
package com.midelor;

public interface Insettable {

}
