package eu.galnolix.verupdate.launcher;

/**
 * One argument of a task: the parameter type the method is looked up by, and the value passed.
 */
class TaskArgument {
  private final Class type;
  private final Object value;

  TaskArgument (Class type, Object value) {
    this.type = type;
    this.value = value;
  }

  Class getType () {
    return type;
  }

  Object getValue () {
    return value;
  }
}
