package so.nian.mvp.views;

/**
 * Interface representing a View that will use to load data.
 */
public interface View {
}
