/*
 * Contract for getting a Token for a Logger using default credentials.
 */
package interfaces;

import models.Logger;
import models.Token;

public interface ITokenProviderManager {

    Token getTokenWithDefaultCredentials(Logger logger);
}
