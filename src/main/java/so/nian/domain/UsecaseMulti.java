/*
 * Contract for a use case that maps one request of type K to an Observable of T.
 */
package so.nian.domain;

import rx.Observable;

/**
 * 与Usecase类似，只不过execute可以接受一个参数
 */
public interface UsecaseMulti<T, K> {
    Observable<T> execute(K request);
}
