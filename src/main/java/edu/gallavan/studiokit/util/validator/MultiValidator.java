/*
 * Holds an ordered, growable list of child validators for subclasses to combine. The list is
 * copied from the varargs array, so later writes to that array do not reach it, and enqueue
 * appends to it.
 */
package edu.gallavan.studiokit.util.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MultiValidator extends Validator {
  protected final List<Validator> validators;
  
  public MultiValidator(String errorMsg, Validator... validators) {
    super(errorMsg);
    // A null array throws at once; null elements are kept and only fail when a subclass uses them.
    if (validators == null) {
      throw new NullPointerException("Validators is null");
    }
    
    this.validators = new ArrayList<Validator>(Arrays.asList(validators));
  }

  public MultiValidator(String errorMsg) {
    super(errorMsg);
    this.validators = new ArrayList<Validator>();
  }
  
  public void enqueue(Validator validator) {
    validators.add(validator);
  }
}
