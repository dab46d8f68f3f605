/*
 * Marker subtype of ITokenProviderManager that declares no methods of its own.
 */
package interfaces;

public interface IApacheTokenProviderManager extends ITokenProviderManager {
}
