package lorvario.util.math;

public enum Axis2D {
    X, Y
}
