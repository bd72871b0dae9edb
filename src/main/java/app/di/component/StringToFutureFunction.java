/*
 * Shared stateless transform that casts its input to String and wraps it as a TextResult through
 * ResultFutures.immediate.
 */
package app.di.component;

public final class StringToFutureFunction implements FutureTransform {
    public static final FutureTransform INSTANCE = new StringToFutureFunction();

    @Override
    public final PendingResult transform(Object obj) {
        String str = (String) obj;
        return ResultFutures.immediate(new TextResult(str));
    }
}
