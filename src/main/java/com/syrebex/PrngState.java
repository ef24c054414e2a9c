package com.syrebex;

/**
 * setSeed must come before nextBytes, otherwise nextBytes throws.
 */
enum PrngState {

    // No seed set yet
    Undefined, // 0
    // setSeed was called one or more times
    SetSeed, // 1
    // nextBytes was called one or more times
    NextBytes // 2
}
