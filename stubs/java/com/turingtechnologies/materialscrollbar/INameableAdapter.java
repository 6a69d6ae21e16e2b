// Stand-in for the MaterialScrollBar library (com.turingtechnologies.materialscrollbar), which is
// not served: only the members CalcKit calls. Not the library's code.
package com.turingtechnologies.materialscrollbar;

/** An adapter that names each of its positions by one character, shown by AlphabetIndicator. */
public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
