/*
 * Maps one array of doubles to a single double by walking a fixed binary decision tree. Each inner
 * node compares one array element with a hard-coded threshold. It takes the first branch when the
 * element is less than or equal to the threshold and the else branch otherwise, until a return
 * statement ends the walk. The only method is static, keeps no state and only reads the array, so
 * calls need no set-up or order and can run at the same time on different threads. Every leaf in
 * this tree returns a value between 0.0 and 1.0 inclusive.
 */
package com.jetbrains.completion.ranker.model.php;

/**
 * Holds only the static calcTree method and declares no fields, so there is nothing to set up
 * before calling it and nothing shared between calls.
 */
public class Tree18 {

	 /**
	  * Reads indices 0 to 39 of feature. Index 35 is read first, so any array shorter than 36
	  * throws ArrayIndexOutOfBoundsException at once, and a shorter-than-40 array fails on any
	  * path that reaches a higher index. A null array throws NullPointerException at the first
	  * test. Ties take the first branch because every test is <=. A NaN element makes its
	  * comparison false, so NaN always takes the else branch. Exactly one return runs per call.
	  */
	 public static double calcTree(double[] feature) {
		if (feature[35] <= 9548.5) {
			if (feature[3] <= 0.5) {
				if (feature[18] <= 0.016390876844525337) {
					if (feature[6] <= 32.5) {
						if (feature[26] <= 0.6547619104385376) {
							if (feature[22] <= -1141.5) {
								if (feature[28] <= 0.5) {
									if (feature[21] <= -1152.5) {
										if (feature[6] <= 0.5) {
											return 0.0;
										} else {
											if (feature[31] <= 1.5) {
												if (feature[33] <= 11.0) {
													return 1.0;
												} else {
													return 0.0;
												}
											} else {
												// Element 11 up to about 0.8666 returns one of two
												// high values set by element 10: 0.9353 at or below
												// about 0.3988 and 0.9927 above. Larger element 11
												// uses element 33 with a cut of 17.5 instead, giving
												// exactly 1.0 or 0.0.
												if (feature[11] <= 0.8666007816791534) {
													if (feature[10] <= 0.3988095223903656) {
														return 0.9352941176470588;
													} else {
														return 0.9926739926739927;
													}
												} else {
													if (feature[33] <= 17.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									} else {
										if (feature[25] <= 0.45000000298023224) {
											if (feature[6] <= 0.5) {
												if (feature[33] <= 9.5) {
													if (feature[14] <= 6.5) {
														return 0.07480314960629922;
													} else {
														return 0.5454545454545454;
													}
												} else {
													if (feature[29] <= 1.0) {
														return 0.018143754361479414;
													} else {
														return 0.04449938195302843;
													}
												}
											} else {
												if (feature[13] <= 27.5) {
													if (feature[14] <= 3.5) {
														return 0.5097423004399748;
													} else {
														return 0.3793103448275862;
													}
												} else {
													if (feature[9] <= 0.596875011920929) {
														return 0.2713120830244626;
													} else {
														return 0.4630738522954092;
													}
												}
											}
										} else {
											if (feature[30] <= 35.0) {
												if (feature[32] <= -67.5) {
													return 1.0;
												} else {
													if (feature[6] <= 0.5) {
														return 0.09111617312072894;
													} else {
														return 0.42918882978723405;
													}
												}
											} else {
												if (feature[6] <= 0.5) {
													if (feature[13] <= 17.5) {
														return 0.24656084656084656;
													} else {
														return 0.03098220171390903;
													}
												} else {
													if (feature[23] <= 3.5) {
														return 0.5255896751223854;
													} else {
														return 0.3464285714285714;
													}
												}
											}
										}
									}
								} else {
									if (feature[19] <= 0.5) {
										if (feature[15] <= 0.06661485880613327) {
											if (feature[6] <= -11.5) {
												if (feature[2] <= 0.5) {
													if (feature[21] <= -1000.5) {
														return 0.42857142857142855;
													} else {
														return 0.01237739374124241;
													}
												} else {
													if (feature[6] <= -20.5) {
														return 0.06790123456790123;
													} else {
														return 0.8095238095238095;
													}
												}
											} else {
												if (feature[18] <= 0.0012513414258137345) {
													if (feature[17] <= 0.037467045709490776) {
														return 0.07890122735242548;
													} else {
														return 0.8888888888888888;
													}
												} else {
													if (feature[38] <= 0.5) {
														return 0.5274725274725275;
													} else {
														return 0.12962962962962962;
													}
												}
											}
										} else {
											if (feature[15] <= 0.19539859145879745) {
												if (feature[10] <= 0.0033333334140479565) {
													if (feature[13] <= 13.5) {
														return 1.0;
													} else {
														return 0.19318181818181818;
													}
												} else {
													if (feature[32] <= 1.5) {
														return 0.0;
													} else {
														return 0.8571428571428571;
													}
												}
											} else {
												if (feature[12] <= 0.08461538702249527) {
													if (feature[29] <= 1.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											}
										}
									} else {
										if (feature[31] <= 1.0) {
											if (feature[6] <= -148.5) {
												if (feature[2] <= 0.5) {
													if (feature[9] <= 0.6696832776069641) {
														return 0.009233610341643583;
													} else {
														return 0.75;
													}
												} else {
													if (feature[8] <= 0.45000000298023224) {
														return 0.4161490683229814;
													} else {
														return 0.9230769230769231;
													}
												}
											} else {
												if (feature[2] <= 0.5) {
													if (feature[30] <= 55.0) {
														return 0.14221218961625282;
													} else {
														return 0.4128503075871497;
													}
												} else {
													if (feature[12] <= 0.31782107055187225) {
														return 0.6549019607843137;
													} else {
														return 0.17222222222222222;
													}
												}
											}
										} else {
											if (feature[6] <= 0.5) {
												if (feature[1] <= 0.5) {
													if (feature[21] <= -501.0) {
														return 0.5333333333333333;
													} else {
														return 0.02204928664072633;
													}
												} else {
													if (feature[12] <= 0.1865079402923584) {
														return 0.4482758620689655;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[6] <= 8.5) {
													if (feature[38] <= 0.5) {
														return 0.3711484593837535;
													} else {
														return 0.0446927374301676;
													}
												} else {
													if (feature[21] <= -1000.5) {
														return 0.7714285714285715;
													} else {
														return 0.08677685950413223;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[21] <= -1152.5) {
									if (feature[6] <= 0.5) {
										if (feature[33] <= 29.5) {
											if (feature[11] <= 0.13809524476528168) {
												if (feature[30] <= 240.0) {
													if (feature[6] <= -2.5) {
														return 0.0;
													} else {
														return 0.2857142857142857;
													}
												} else {
													if (feature[29] <= 2.5) {
														return 1.0;
													} else {
														return 0.3;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[10] <= 0.03229166753590107) {
												if (feature[30] <= 325.0) {
													return 0.0;
												} else {
													if (feature[6] <= -4.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[34] <= 1.5) {
											if (feature[6] <= 5.5) {
												if (feature[10] <= 0.6157894730567932) {
													if (feature[38] <= 0.5) {
														return 0.9406474820143885;
													} else {
														return 0.0;
													}
												} else {
													if (feature[8] <= 0.8285714387893677) {
														return 0.13333333333333333;
													} else {
														return 0.8571428571428571;
													}
												}
											} else {
												if (feature[17] <= 1.7839641259342898e-05) {
													if (feature[21] <= -1153.5) {
														return 0.4444444444444444;
													} else {
														return 0.7251908396946565;
													}
												} else {
													if (feature[10] <= 0.606249988079071) {
														return 0.844311377245509;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[0] <= 0.5) {
												if (feature[6] <= 19.0) {
													if (feature[8] <= 0.8333333432674408) {
														return 0.92;
													} else {
														return 1.0;
													}
												} else {
													if (feature[39] <= 0.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[13] <= 72.0) {
													if (feature[30] <= 240.0) {
														return 0.4;
													} else {
														return 0.0784313725490196;
													}
												} else {
													if (feature[35] <= 4044.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								} else {
									if (feature[6] <= -1.5) {
										if (feature[2] <= 0.5) {
											if (feature[6] <= -5.5) {
												if (feature[0] <= 0.5) {
													if (feature[1] <= 0.5) {
														return 0.00708502024291498;
													} else {
														return 0.058646616541353384;
													}
												} else {
													if (feature[23] <= 7.75) {
														return 0.0006947185600378938;
													} else {
														return 0.2857142857142857;
													}
												}
											} else {
												if (feature[0] <= 0.5) {
													if (feature[13] <= 9.5) {
														return 0.11658932714617169;
													} else {
														return 0.02477302204928664;
													}
												} else {
													if (feature[31] <= 1.0) {
														return 0.015037593984962405;
													} else {
														return 0.0009285051067780873;
													}
												}
											}
										} else {
											if (feature[14] <= 12.0) {
												if (feature[9] <= 0.4037037044763565) {
													if (feature[24] <= 0.5) {
														return 0.07696127110228401;
													} else {
														return 0.020538566864445457;
													}
												} else {
													if (feature[13] <= 52.5) {
														return 0.4144144144144144;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[25] <= 0.0833333358168602) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										}
									} else {
										if (feature[22] <= -0.5) {
											if (feature[0] <= 0.5) {
												if (feature[19] <= 0.5) {
													if (feature[36] <= 0.5) {
														return 0.14533965244865718;
													} else {
														return 0.018543046357615896;
													}
												} else {
													if (feature[11] <= 0.17914438992738724) {
														return 0.49044585987261147;
													} else {
														return 0.16228070175438597;
													}
												}
											} else {
												if (feature[26] <= 0.4375) {
													if (feature[32] <= 1.5) {
														return 0.0003840798886168323;
													} else {
														return 0.00981437351059827;
													}
												} else {
													if (feature[6] <= 30.5) {
														return 0.05434782608695652;
													} else {
														return 0.75;
													}
												}
											}
										} else {
											if (feature[6] <= 4.5) {
												if (feature[6] <= 0.5) {
													if (feature[12] <= 0.8888888955116272) {
														return 0.07849343250514322;
													} else {
														return 0.76;
													}
												} else {
													if (feature[24] <= 0.5) {
														return 0.05519053876478318;
													} else {
														return 0.3139172770735559;
													}
												}
											} else {
												if (feature[15] <= 0.1343027725815773) {
													if (feature[8] <= 0.7321428656578064) {
														return 0.07017165602454599;
													} else {
														return 0.20098556846180923;
													}
												} else {
													if (feature[9] <= 0.0729166679084301) {
														return 0.47549019607843135;
													} else {
														return 0.23728813559322035;
													}
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[6] <= -4.5) {
								if (feature[24] <= 2.5) {
									if (feature[24] <= 1.5) {
										if (feature[17] <= 0.03260291926562786) {
											if (feature[31] <= 1.0) {
												if (feature[6] <= -29.5) {
													if (feature[39] <= 0.5) {
														return 0.026041666666666668;
													} else {
														return 0.3333333333333333;
													}
												} else {
													if (feature[33] <= 3.5) {
														return 0.625;
													} else {
														return 0.14285714285714285;
													}
												}
											} else {
												if (feature[15] <= 0.0001427289316779934) {
													return 0.0;
												} else {
													if (feature[15] <= 0.0001471313735237345) {
														return 1.0;
													} else {
														return 0.00819672131147541;
													}
												}
											}
										} else {
											return 1.0;
										}
									} else {
										if (feature[6] <= -23.5) {
											if (feature[21] <= -1152.5) {
												return 1.0;
											} else {
												if (feature[2] <= 0.5) {
													if (feature[12] <= 0.5625) {
														return 0.05267938237965486;
													} else {
														return 0.3333333333333333;
													}
												} else {
													if (feature[16] <= 0.5) {
														return 0.6666666666666666;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[13] <= 15.5) {
												if (feature[28] <= 0.5) {
													if (feature[33] <= 8.5) {
														return 0.43050847457627117;
													} else {
														return 0.10344827586206896;
													}
												} else {
													if (feature[13] <= 13.5) {
														return 0.02127659574468085;
													} else {
														return 0.6;
													}
												}
											} else {
												if (feature[32] <= 2.5) {
													if (feature[14] <= 6.5) {
														return 0.07888631090487239;
													} else {
														return 0.47368421052631576;
													}
												} else {
													if (feature[12] <= 0.2500000037252903) {
														return 0.9444444444444444;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								} else {
									if (feature[22] <= -1153.5) {
										if (feature[6] <= -37.0) {
											if (feature[32] <= 1.5) {
												if (feature[24] <= 6.0) {
													if (feature[6] <= -128.5) {
														return 0.875;
													} else {
														return 0.14285714285714285;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[2] <= 0.5) {
													if (feature[15] <= 0.06839910335838795) {
														return 0.12;
													} else {
														return 1.0;
													}
												} else {
													if (feature[13] <= 13.0) {
														return 0.5;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[32] <= 2.5) {
												if (feature[6] <= -5.5) {
													if (feature[34] <= 1.5) {
														return 1.0;
													} else {
														return 0.9;
													}
												} else {
													if (feature[12] <= 0.27272726595401764) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[15] <= 5.235708613327006e-06) {
													if (feature[26] <= 0.8333333432674408) {
														return 0.0;
													} else {
														return 0.6071428571428571;
													}
												} else {
													if (feature[33] <= 15.5) {
														return 0.8958333333333334;
													} else {
														return 0.5454545454545454;
													}
												}
											}
										}
									} else {
										if (feature[6] <= -38.5) {
											if (feature[6] <= -178.5) {
												if (feature[23] <= 7.5) {
													if (feature[6] <= -332.5) {
														return 0.0;
													} else {
														return 0.018867924528301886;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[6] <= -89.5) {
													if (feature[18] <= 3.769370050576981e-05) {
														return 0.3018867924528302;
													} else {
														return 0.6875;
													}
												} else {
													if (feature[32] <= 1.5) {
														return 0.625;
													} else {
														return 0.08333333333333333;
													}
												}
											}
										} else {
											if (feature[22] <= -1151.5) {
												if (feature[13] <= 13.5) {
													if (feature[18] <= 4.785816781804897e-05) {
														return 0.6766917293233082;
													} else {
														return 0.4074074074074074;
													}
												} else {
													if (feature[14] <= 5.5) {
														return 0.2680851063829787;
													} else {
														return 0.8;
													}
												}
											} else {
												if (feature[28] <= 5.5) {
													if (feature[33] <= 3.5) {
														return 0.5;
													} else {
														return 0.022222222222222223;
													}
												} else {
													return 1.0;
												}
											}
										}
									}
								}
							} else {
								if (feature[24] <= 1.5) {
									if (feature[31] <= 1.0) {
										if (feature[38] <= 0.5) {
											if (feature[14] <= 1.5) {
												if (feature[34] <= 6.5) {
													if (feature[30] <= 65.0) {
														return 0.10666666666666667;
													} else {
														return 0.4444444444444444;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[29] <= 1.0) {
													if (feature[17] <= 0.00018123426707461476) {
														return 0.3602941176470588;
													} else {
														return 0.7647058823529411;
													}
												} else {
													if (feature[36] <= 0.5) {
														return 0.8211382113821138;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[18] <= 1.1719977521806868e-06) {
												if (feature[6] <= 6.5) {
													return 0.0;
												} else {
													if (feature[15] <= 0.0011313131399219856) {
														return 0.0;
													} else {
														return 0.7857142857142857;
													}
												}
											} else {
												if (feature[33] <= 3.5) {
													if (feature[15] <= 0.00022057132446207106) {
														return 0.0;
													} else {
														return 0.8;
													}
												} else {
													if (feature[18] <= 0.0025359749561175704) {
														return 0.0;
													} else {
														return 0.2857142857142857;
													}
												}
											}
										}
									} else {
										if (feature[15] <= 0.0008174079703167081) {
											if (feature[13] <= 42.5) {
												if (feature[18] <= 0.0058232699520885944) {
													if (feature[21] <= -0.5) {
														return 0.7777777777777778;
													} else {
														return 0.07407407407407407;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[9] <= 0.03333333507180214) {
													if (feature[12] <= 0.036666667088866234) {
														return 0.41304347826086957;
													} else {
														return 0.8421052631578947;
													}
												} else {
													if (feature[35] <= 9172.5) {
														return 0.17391304347826086;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[34] <= 2.5) {
												if (feature[33] <= 10.5) {
													if (feature[35] <= 3830.0) {
														return 0.8163265306122449;
													} else {
														return 0.3333333333333333;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[17] <= 0.010509081184864044) {
													if (feature[34] <= 5.5) {
														return 0.13513513513513514;
													} else {
														return 0.625;
													}
												} else {
													if (feature[17] <= 0.031668844632804394) {
														return 1.0;
													} else {
														return 0.5;
													}
												}
											}
										}
									}
								} else {
									if (feature[6] <= 6.5) {
										if (feature[28] <= 0.5) {
											if (feature[6] <= 0.5) {
												if (feature[22] <= -1152.5) {
													if (feature[11] <= 0.3166666775941849) {
														return 0.532258064516129;
													} else {
														return 0.8146417445482866;
													}
												} else {
													if (feature[10] <= 0.32380953431129456) {
														return 0.5916266300617707;
													} else {
														return 0.24242424242424243;
													}
												}
											} else {
												if (feature[21] <= -1.5) {
													if (feature[10] <= 0.9285714328289032) {
														return 0.9726027397260274;
													} else {
														return 0.21428571428571427;
													}
												} else {
													if (feature[24] <= 2.5) {
														return 0.8227883151045272;
													} else {
														return 0.8927233814874265;
													}
												}
											}
										} else {
											if (feature[13] <= 9.5) {
												if (feature[28] <= 2.5) {
													if (feature[14] <= 1.5) {
														return 0.4074074074074074;
													} else {
														return 0.05042016806722689;
													}
												} else {
													if (feature[6] <= 0.5) {
														return 0.125;
													} else {
														return 0.7428571428571429;
													}
												}
											} else {
												if (feature[11] <= 0.9642857015132904) {
													if (feature[6] <= 0.5) {
														return 0.3472222222222222;
													} else {
														return 0.7117296222664016;
													}
												} else {
													if (feature[17] <= 0.0001360968017252162) {
														return 0.5803571428571429;
													} else {
														return 0.10967741935483871;
													}
												}
											}
										}
									} else {
										if (feature[21] <= -1152.5) {
											if (feature[10] <= 0.6107142865657806) {
												if (feature[21] <= -1153.5) {
													if (feature[27] <= 1.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													if (feature[6] <= 22.5) {
														return 0.9956331877729258;
													} else {
														return 0.9622641509433962;
													}
												}
											} else {
												return 0.5;
											}
										} else {
											if (feature[28] <= 0.5) {
												if (feature[23] <= 1.5) {
													if (feature[9] <= 0.9160839319229126) {
														return 0.5310610225398571;
													} else {
														return 0.7217675941080196;
													}
												} else {
													if (feature[25] <= 0.9000000059604645) {
														return 0.3564356435643564;
													} else {
														return 0.7413617886178862;
													}
												}
											} else {
												if (feature[31] <= 1.0) {
													if (feature[36] <= 0.5) {
														return 0.7468671679197995;
													} else {
														return 0.11382113821138211;
													}
												} else {
													if (feature[32] <= 2.5) {
														return 0.23109243697478993;
													} else {
														return 0.5230769230769231;
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						if (feature[1] <= 0.5) {
							if (feature[26] <= 0.7361111044883728) {
								if (feature[9] <= 0.6933760643005371) {
									if (feature[2] <= 0.5) {
										if (feature[39] <= 0.5) {
											if (feature[15] <= 0.09385263174772263) {
												if (feature[35] <= 7928.5) {
													if (feature[19] <= 0.5) {
														return 0.010930159951789383;
													} else {
														return 0.0008835024673649015;
													}
												} else {
													if (feature[22] <= -1101.5) {
														return 0.06442475305055201;
													} else {
														return 0.01294231527623418;
													}
												}
											} else {
												if (feature[22] <= -1101.5) {
													if (feature[38] <= 0.5) {
														return 0.4479768786127168;
													} else {
														return 0.2573248407643312;
													}
												} else {
													if (feature[0] <= 0.5) {
														return 0.13484302624806999;
													} else {
														return 0.02053915275994865;
													}
												}
											}
										} else {
											if (feature[26] <= 0.3229166716337204) {
												if (feature[8] <= 0.22500000149011612) {
													if (feature[0] <= 0.5) {
														return 0.0679959100204499;
													} else {
														return 0.007831534980856248;
													}
												} else {
													if (feature[22] <= -1150.5) {
														return 0.4864864864864865;
													} else {
														return 0.12485939257592801;
													}
												}
											} else {
												if (feature[9] <= 0.5358974635601044) {
													if (feature[4] <= 0.5) {
														return 0.10850942318675043;
													} else {
														return 0.28937007874015747;
													}
												} else {
													if (feature[29] <= 2.5) {
														return 0.14285714285714285;
													} else {
														return 0.5898876404494382;
													}
												}
											}
										}
									} else {
										if (feature[36] <= 0.5) {
											if (feature[26] <= 0.27619048953056335) {
												if (feature[9] <= 0.23764705657958984) {
													if (feature[18] <= 2.6295791144548275e-07) {
														return 0.09220350755339468;
													} else {
														return 0.02597676874340021;
													}
												} else {
													if (feature[19] <= 0.5) {
														return 0.045180722891566265;
													} else {
														return 0.3419354838709677;
													}
												}
											} else {
												if (feature[18] <= 4.0522414224142267e-07) {
													if (feature[8] <= 0.2916666716337204) {
														return 0.33567134268537074;
													} else {
														return 0.6561514195583596;
													}
												} else {
													if (feature[11] <= 0.5603864789009094) {
														return 0.12309644670050761;
													} else {
														return 0.3983739837398374;
													}
												}
											}
										} else {
											if (feature[19] <= 0.5) {
												if (feature[21] <= -500.5) {
													if (feature[11] <= 0.0467391312122345) {
														return 0.9090909090909091;
													} else {
														return 0.0;
													}
												} else {
													if (feature[27] <= 0.9166666567325592) {
														return 0.008211678832116789;
													} else {
														return 0.07471441803025625;
													}
												}
											} else {
												if (feature[26] <= 0.6458333432674408) {
													if (feature[9] <= 0.6201923191547394) {
														return 0.0036707609769871525;
													} else {
														return 0.17391304347826086;
													}
												} else {
													if (feature[4] <= 0.5) {
														return 0.0;
													} else {
														return 0.1794871794871795;
													}
												}
											}
										}
									}
								} else {
									if (feature[8] <= 0.563492089509964) {
										if (feature[15] <= 0.01569877192378044) {
											if (feature[27] <= 0.75) {
												if (feature[24] <= 0.5) {
													if (feature[13] <= 60.5) {
														return 0.0824332006822058;
													} else {
														return 0.011747430249632892;
													}
												} else {
													if (feature[15] <= 0.01046631345525384) {
														return 0.008858465874773505;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[21] <= -1000.5) {
													if (feature[38] <= 0.5) {
														return 0.12903225806451613;
													} else {
														return 0.7625;
													}
												} else {
													if (feature[19] <= 0.5) {
														return 0.1886178861788618;
													} else {
														return 0.05163566388710712;
													}
												}
											}
										} else {
											if (feature[15] <= 0.01770909409970045) {
												return 1.0;
											} else {
												if (feature[30] <= 0.5) {
													return 1.0;
												} else {
													if (feature[18] <= 4.66669939669373e-06) {
														return 0.5;
													} else {
														return 0.022727272727272728;
													}
												}
											}
										}
									} else {
										if (feature[22] <= -1141.5) {
											if (feature[37] <= 0.5) {
												if (feature[22] <= -1152.5) {
													if (feature[13] <= 51.5) {
														return 0.8033898305084746;
													} else {
														return 0.5454545454545454;
													}
												} else {
													if (feature[16] <= 0.5) {
														return 0.5223880597014925;
													} else {
														return 0.3085561497326203;
													}
												}
											} else {
												if (feature[15] <= 0.07435326860286295) {
													if (feature[18] <= 0.003109014476649463) {
														return 0.04411764705882353;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[22] <= -0.5) {
												if (feature[27] <= 0.75) {
													if (feature[4] <= 0.5) {
														return 0.0067168189145620635;
													} else {
														return 0.034482758620689655;
													}
												} else {
													if (feature[4] <= 0.5) {
														return 0.08580343213728549;
													} else {
														return 0.3702928870292887;
													}
												}
											} else {
												if (feature[2] <= 0.5) {
													if (feature[21] <= -501.0) {
														return 0.4090909090909091;
													} else {
														return 0.11303298471440064;
													}
												} else {
													if (feature[30] <= 120.0) {
														return 0.3150684931506849;
													} else {
														return 0.7142857142857143;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[18] <= 0.00011764984810724854) {
									if (feature[28] <= 0.5) {
										if (feature[30] <= 0.5) {
											if (feature[33] <= 4.5) {
												if (feature[33] <= 3.5) {
													if (feature[13] <= 65.5) {
														return 0.11428571428571428;
													} else {
														return 1.0;
													}
												} else {
													if (feature[23] <= 1.5) {
														return 0.7974381888591003;
													} else {
														return 0.9855562384757222;
													}
												}
											} else {
												if (feature[13] <= 2.0) {
													if (feature[18] <= 2.4003840735531412e-05) {
														return 0.375;
													} else {
														return 1.0;
													}
												} else {
													if (feature[15] <= 0.001016235037241131) {
														return 0.030656934306569343;
													} else {
														return 0.7777777777777778;
													}
												}
											}
										} else {
											if (feature[6] <= 636.5) {
												if (feature[23] <= 1.5) {
													if (feature[6] <= 128.5) {
														return 0.31345261762756793;
													} else {
														return 0.15185185185185185;
													}
												} else {
													if (feature[11] <= 0.8989899158477783) {
														return 0.5018925056775171;
													} else {
														return 0.7681818181818182;
													}
												}
											} else {
												if (feature[12] <= 0.3229166716337204) {
													if (feature[14] <= 10.5) {
														return 0.020596922120317114;
													} else {
														return 0.5222222222222223;
													}
												} else {
													if (feature[14] <= 5.5) {
														return 0.25925925925925924;
													} else {
														return 0.9545454545454546;
													}
												}
											}
										}
									} else {
										if (feature[15] <= 0.0015315896598622203) {
											if (feature[22] <= -1153.5) {
												if (feature[33] <= 8.5) {
													if (feature[24] <= 4.5) {
														return 0.45383759733036705;
													} else {
														return 0.7390572390572391;
													}
												} else {
													if (feature[29] <= 2.5) {
														return 0.20929903900508762;
													} else {
														return 0.5015290519877675;
													}
												}
											} else {
												if (feature[28] <= 2.5) {
													if (feature[15] <= 2.103194856317714e-05) {
														return 0.011075029909417194;
													} else {
														return 0.14475795036331038;
													}
												} else {
													if (feature[33] <= 5.5) {
														return 0.16735659373151981;
													} else {
														return 0.05228194980211412;
													}
												}
											}
										} else {
											if (feature[36] <= 0.5) {
												if (feature[28] <= 1.5) {
													if (feature[15] <= 0.03381076082587242) {
														return 0.45109780439121755;
													} else {
														return 0.7419354838709677;
													}
												} else {
													if (feature[34] <= 9.5) {
														return 0.8309128630705395;
													} else {
														return 0.424;
													}
												}
											} else {
												if (feature[30] <= 19.0) {
													if (feature[20] <= 0.00765000012688688) {
														return 0.04263565891472868;
													} else {
														return 1.0;
													}
												} else {
													if (feature[15] <= 0.004969733126927167) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									}
								} else {
									if (feature[22] <= -1151.5) {
										if (feature[17] <= 0.00010139422738575377) {
											if (feature[33] <= 5.5) {
												if (feature[24] <= 1.5) {
													if (feature[34] <= 1.5) {
														return 0.3903627504060639;
													} else {
														return 0.17933683784876667;
													}
												} else {
													if (feature[37] <= 0.5) {
														return 0.758133971291866;
													} else {
														return 0.5139064475347661;
													}
												}
											} else {
												if (feature[24] <= 2.5) {
													if (feature[32] <= 1.5) {
														return 0.11067738231917336;
													} else {
														return 0.23208191126279865;
													}
												} else {
													if (feature[33] <= 8.5) {
														return 0.5786447638603696;
													} else {
														return 0.38456284153005466;
													}
												}
											}
										} else {
											if (feature[23] <= 1.5) {
												if (feature[33] <= 2.5) {
													if (feature[30] <= 0.5) {
														return 0.9493670886075949;
													} else {
														return 0.30952380952380953;
													}
												} else {
													if (feature[15] <= 0.0032997758826240897) {
														return 0.255663430420712;
													} else {
														return 0.6144244105409153;
													}
												}
											} else {
												if (feature[37] <= 0.5) {
													if (feature[30] <= 10.5) {
														return 0.8680936699597512;
													} else {
														return 0.602803738317757;
													}
												} else {
													if (feature[20] <= 0.0070000000996515155) {
														return 0.3079922027290448;
													} else {
														return 0.5471956224350205;
													}
												}
											}
										}
									} else {
										if (feature[4] <= 0.5) {
											if (feature[5] <= 0.5) {
												if (feature[22] <= -1071.0) {
													if (feature[23] <= 3.5) {
														return 0.06716417910447761;
													} else {
														return 0.23421588594704684;
													}
												} else {
													if (feature[18] <= 0.003140692482702434) {
														return 0.03625136938551937;
													} else {
														return 0.1192468619246862;
													}
												}
											} else {
												if (feature[33] <= 8.5) {
													if (feature[35] <= 2255.0) {
														return 0.7454545454545455;
													} else {
														return 0.0;
													}
												} else {
													if (feature[27] <= 1.5) {
														return 0.0;
													} else {
														return 0.6666666666666666;
													}
												}
											}
										} else {
											if (feature[15] <= 0.098614901304245) {
												if (feature[15] <= 3.484104854578618e-05) {
													if (feature[30] <= 85.0) {
														return 0.4646017699115044;
													} else {
														return 0.8695652173913043;
													}
												} else {
													if (feature[17] <= 0.11132147908210754) {
														return 0.2640449438202247;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[30] <= 5.5) {
													return 0.0;
												} else {
													if (feature[9] <= 0.375) {
														return 1.0;
													} else {
														return 0.75;
													}
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[25] <= 0.9285714328289032) {
								if (feature[27] <= 0.875) {
									if (feature[22] <= -0.5) {
										if (feature[23] <= 0.22500000149011612) {
											if (feature[22] <= -1101.5) {
												if (feature[12] <= 0.4444444477558136) {
													if (feature[18] <= 2.2405949948733905e-06) {
														return 0.35714285714285715;
													} else {
														return 0.01694915254237288;
													}
												} else {
													if (feature[33] <= 2.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[32] <= -10561.5) {
													return 1.0;
												} else {
													if (feature[22] <= -999.5) {
														return 0.016622340425531915;
													} else {
														return 0.00027536830510808204;
													}
												}
											}
										} else {
											if (feature[8] <= 0.6515151560306549) {
												if (feature[38] <= 0.5) {
													if (feature[23] <= 0.4166666716337204) {
														return 0.10256410256410256;
													} else {
														return 0.011073253833049404;
													}
												} else {
													if (feature[10] <= 0.3413461595773697) {
														return 0.07674943566591422;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[18] <= 2.065006356133381e-06) {
													if (feature[12] <= 0.04545454680919647) {
														return 0.0;
													} else {
														return 0.8823529411764706;
													}
												} else {
													if (feature[13] <= 81.0) {
														return 0.0;
													} else {
														return 0.5;
													}
												}
											}
										}
									} else {
										if (feature[21] <= -0.5) {
											if (feature[11] <= 0.2792207896709442) {
												if (feature[13] <= 23.5) {
													if (feature[21] <= -1127.5) {
														return 1.0;
													} else {
														return 0.14285714285714285;
													}
												} else {
													if (feature[18] <= 0.0001727254712022841) {
														return 0.9210526315789473;
													} else {
														return 0.5333333333333333;
													}
												}
											} else {
												if (feature[39] <= 0.5) {
													if (feature[10] <= 0.19876543432474136) {
														return 0.0;
													} else {
														return 0.6666666666666666;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[17] <= 2.1097046101203887e-06) {
												if (feature[2] <= 0.5) {
													if (feature[10] <= 0.14956140518188477) {
														return 0.12648913805185705;
													} else {
														return 0.25210084033613445;
													}
												} else {
													if (feature[30] <= 38.5) {
														return 0.29545454545454547;
													} else {
														return 0.775;
													}
												}
											} else {
												if (feature[15] <= 0.3305508941411972) {
													if (feature[10] <= 0.31904761493206024) {
														return 0.07414388941250392;
													} else {
														return 0.28125;
													}
												} else {
													if (feature[9] <= 0.2732793465256691) {
														return 0.5217391304347826;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								} else {
									if (feature[20] <= 0.4461499862372875) {
										if (feature[38] <= 0.5) {
											if (feature[37] <= 0.5) {
												if (feature[22] <= -1151.5) {
													if (feature[33] <= 12.5) {
														return 0.5932584269662922;
													} else {
														return 0.3657243816254417;
													}
												} else {
													if (feature[17] <= 6.923714317963459e-05) {
														return 0.2450592885375494;
													} else {
														return 0.09415121255349501;
													}
												}
											} else {
												if (feature[32] <= 1.5) {
													if (feature[6] <= 5045.0) {
														return 1.0;
													} else {
														return 0.016361886429258902;
													}
												} else {
													if (feature[13] <= 36.5) {
														return 0.1144578313253012;
													} else {
														return 0.40350877192982454;
													}
												}
											}
										} else {
											if (feature[9] <= 0.5298245847225189) {
												if (feature[2] <= 0.5) {
													if (feature[17] <= 0.4268704950809479) {
														return 0.2273652085452696;
													} else {
														return 1.0;
													}
												} else {
													if (feature[17] <= 3.124249542452162e-05) {
														return 0.6770833333333334;
													} else {
														return 0.2318840579710145;
													}
												}
											} else {
												if (feature[18] <= 0.005419014021754265) {
													if (feature[9] <= 0.6533333361148834) {
														return 0.9247311827956989;
													} else {
														return 0.578125;
													}
												} else {
													if (feature[17] <= 0.00016586791025474668) {
														return 0.45161290322580644;
													} else {
														return 0.058823529411764705;
													}
												}
											}
										}
									} else {
										if (feature[13] <= 17.5) {
											if (feature[33] <= 8.5) {
												if (feature[14] <= 0.5) {
													if (feature[11] <= 0.1428571492433548) {
														return 0.71875;
													} else {
														return 0.32558139534883723;
													}
												} else {
													if (feature[34] <= 8.5) {
														return 0.9297124600638977;
													} else {
														return 0.35714285714285715;
													}
												}
											} else {
												if (feature[30] <= 5.5) {
													if (feature[34] <= 6.5) {
														return 0.09375;
													} else {
														return 0.5714285714285714;
													}
												} else {
													if (feature[28] <= 2.5) {
														return 0.5;
													} else {
														return 0.9285714285714286;
													}
												}
											}
										} else {
											if (feature[17] <= 0.0001808120505302213) {
												if (feature[18] <= 0.0008004152041394264) {
													if (feature[33] <= 8.5) {
														return 0.6206896551724138;
													} else {
														return 0.1780821917808219;
													}
												} else {
													if (feature[18] <= 0.0024605969665572047) {
														return 1.0;
													} else {
														return 0.2857142857142857;
													}
												}
											} else {
												if (feature[14] <= 4.5) {
													return 0.0;
												} else {
													if (feature[18] <= 2.115963297910639e-06) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[30] <= 0.5) {
									if (feature[32] <= 1.5) {
										if (feature[34] <= 4.5) {
											if (feature[15] <= 0.008339000400155783) {
												if (feature[33] <= 6.5) {
													if (feature[33] <= 2.5) {
														return 0.6950354609929078;
													} else {
														return 0.48509933774834435;
													}
												} else {
													if (feature[17] <= 0.0003123810893157497) {
														return 0.2062780269058296;
													} else {
														return 0.4774774774774775;
													}
												}
											} else {
												if (feature[34] <= 3.5) {
													if (feature[15] <= 0.7758021950721741) {
														return 0.8321167883211679;
													} else {
														return 0.0;
													}
												} else {
													if (feature[15] <= 0.06358089111745358) {
														return 0.08333333333333333;
													} else {
														return 0.6363636363636364;
													}
												}
											}
										} else {
											if (feature[15] <= 0.00439894397277385) {
												if (feature[34] <= 5.5) {
													if (feature[22] <= -1102.0) {
														return 0.25;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[15] <= 0.007056440459564328) {
													return 1.0;
												} else {
													if (feature[34] <= 5.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									} else {
										if (feature[18] <= 0.002935605007223785) {
											if (feature[22] <= -1102.0) {
												if (feature[28] <= 0.5) {
													if (feature[24] <= 2.5) {
														return 0.9375;
													} else {
														return 1.0;
													}
												} else {
													if (feature[15] <= 5.164297908777371e-05) {
														return 0.7272727272727273;
													} else {
														return 0.870626525630594;
													}
												}
											} else {
												if (feature[34] <= 3.5) {
													if (feature[12] <= 0.18333333730697632) {
														return 0.58;
													} else {
														return 0.1111111111111111;
													}
												} else {
													if (feature[15] <= 0.3146836385130882) {
														return 0.0648854961832061;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[10] <= 0.39000000059604645) {
												if (feature[15] <= 9.37382810661802e-06) {
													if (feature[12] <= 0.2777777835726738) {
														return 0.8863636363636364;
													} else {
														return 0.3;
													}
												} else {
													if (feature[28] <= 1.0) {
														return 0.0;
													} else {
														return 0.968562874251497;
													}
												}
											} else {
												return 0.0;
											}
										}
									}
								} else {
									if (feature[36] <= 0.5) {
										if (feature[28] <= 1.5) {
											if (feature[37] <= 0.5) {
												if (feature[33] <= 5.5) {
													if (feature[38] <= 0.5) {
														return 0.7677304964539007;
													} else {
														return 0.5355648535564853;
													}
												} else {
													if (feature[11] <= 0.8660714328289032) {
														return 0.4097222222222222;
													} else {
														return 0.8695652173913043;
													}
												}
											} else {
												if (feature[22] <= -1151.5) {
													if (feature[33] <= 2.5) {
														return 0.75;
													} else {
														return 0.36403995560488345;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[20] <= 0.025949999690055847) {
												if (feature[37] <= 0.5) {
													if (feature[32] <= 2.5) {
														return 0.6094674556213018;
													} else {
														return 0.7990115321252059;
													}
												} else {
													if (feature[13] <= 18.5) {
														return 0.6906976744186046;
													} else {
														return 0.37746478873239436;
													}
												}
											} else {
												if (feature[33] <= 8.5) {
													if (feature[37] <= 0.5) {
														return 0.9720670391061452;
													} else {
														return 0.8133333333333334;
													}
												} else {
													if (feature[22] <= -1153.5) {
														return 0.873015873015873;
													} else {
														return 0.25274725274725274;
													}
												}
											}
										}
									} else {
										if (feature[27] <= 1.5) {
											if (feature[4] <= 0.5) {
												if (feature[30] <= 4.5) {
													if (feature[14] <= 0.5) {
														return 0.24267782426778242;
													} else {
														return 0.059401518535060295;
													}
												} else {
													if (feature[17] <= 1.1840727893286385e-05) {
														return 0.4696132596685083;
													} else {
														return 0.11440677966101695;
													}
												}
											} else {
												if (feature[17] <= 2.312887318112189e-06) {
													if (feature[22] <= -1051.5) {
														return 0.6518518518518519;
													} else {
														return 0.13333333333333333;
													}
												} else {
													if (feature[17] <= 0.005347326397895813) {
														return 0.17297297297297298;
													} else {
														return 0.5806451612903226;
													}
												}
											}
										} else {
											if (feature[17] <= 0.0005740330088883638) {
												if (feature[29] <= 1.0) {
													if (feature[12] <= 0.07536764815449715) {
														return 0.23008849557522124;
													} else {
														return 0.64;
													}
												} else {
													if (feature[17] <= 3.683052182168467e-05) {
														return 0.8832116788321168;
													} else {
														return 0.4090909090909091;
													}
												}
											} else {
												if (feature[4] <= 0.5) {
													return 0.0;
												} else {
													if (feature[33] <= 12.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					if (feature[26] <= 0.9166666567325592) {
						if (feature[26] <= 0.4833333343267441) {
							if (feature[0] <= 0.5) {
								if (feature[18] <= 0.3057274669408798) {
									if (feature[21] <= -1000.5) {
										if (feature[9] <= 0.6754386126995087) {
											if (feature[33] <= 9.5) {
												if (feature[18] <= 0.0420920941978693) {
													if (feature[33] <= 8.5) {
														return 0.6363636363636364;
													} else {
														return 1.0;
													}
												} else {
													if (feature[14] <= 2.5) {
														return 0.5151515151515151;
													} else {
														return 0.125;
													}
												}
											} else {
												if (feature[12] <= 0.21240601688623428) {
													if (feature[18] <= 0.13624471426010132) {
														return 0.056910569105691054;
													} else {
														return 0.6956521739130435;
													}
												} else {
													if (feature[12] <= 0.22777777910232544) {
														return 0.9444444444444444;
													} else {
														return 0.2727272727272727;
													}
												}
											}
										} else {
											if (feature[30] <= 8.0) {
												if (feature[13] <= 41.5) {
													return 0.0;
												} else {
													if (feature[12] <= 0.012820512987673283) {
														return 0.6666666666666666;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[11] <= 0.8203703463077545) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									} else {
										if (feature[15] <= 0.37567879259586334) {
											if (feature[9] <= 0.5313725769519806) {
												if (feature[18] <= 0.04869605787098408) {
													if (feature[39] <= 0.5) {
														return 0.03384789689845631;
													} else {
														return 0.13310580204778158;
													}
												} else {
													if (feature[25] <= 0.2361111119389534) {
														return 0.06618875278396437;
													} else {
														return 0.11403929084810734;
													}
												}
											} else {
												if (feature[25] <= 0.533333346247673) {
													if (feature[22] <= -1152.5) {
														return 0.53125;
													} else {
														return 0.16539440203562342;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[11] <= 0.5166666805744171) {
												if (feature[12] <= 0.12731481343507767) {
													if (feature[21] <= -0.5) {
														return 1.0;
													} else {
														return 0.32011331444759206;
													}
												} else {
													if (feature[11] <= 0.3484848588705063) {
														return 0.14285714285714285;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[14] <= 2.5) {
													if (feature[12] <= 0.39393940567970276) {
														return 0.9032258064516129;
													} else {
														return 0.14285714285714285;
													}
												} else {
													if (feature[30] <= 250.0) {
														return 0.10526315789473684;
													} else {
														return 0.8571428571428571;
													}
												}
											}
										}
									}
								} else {
									if (feature[15] <= 0.4193567484617233) {
										if (feature[30] <= 0.5) {
											if (feature[18] <= 0.6551449596881866) {
												if (feature[24] <= 0.5) {
													if (feature[17] <= 0.0012693803291767836) {
														return 0.1926605504587156;
													} else {
														return 0.5909090909090909;
													}
												} else {
													if (feature[33] <= 15.5) {
														return 0.92;
													} else {
														return 0.3170731707317073;
													}
												}
											} else {
												if (feature[11] <= 0.45000000298023224) {
													if (feature[14] <= 2.5) {
														return 0.83;
													} else {
														return 0.47058823529411764;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[13] <= 34.5) {
												if (feature[33] <= 7.5) {
													if (feature[33] <= 2.5) {
														return 0.06153846153846154;
													} else {
														return 0.29954614220877457;
													}
												} else {
													if (feature[9] <= 0.2958333343267441) {
														return 0.11607142857142858;
													} else {
														return 0.3263888888888889;
													}
												}
											} else {
												if (feature[18] <= 0.5824337601661682) {
													if (feature[12] <= 0.20256410539150238) {
														return 0.20077720207253885;
													} else {
														return 0.49;
													}
												} else {
													if (feature[9] <= 0.3603896200656891) {
														return 0.3993610223642173;
													} else {
														return 0.6601941747572816;
													}
												}
											}
										}
									} else {
										if (feature[18] <= 0.7579974830150604) {
											if (feature[11] <= 0.31414473056793213) {
												if (feature[25] <= 0.2916666716337204) {
													if (feature[21] <= -500.5) {
														return 1.0;
													} else {
														return 0.46111111111111114;
													}
												} else {
													if (feature[17] <= 0.5965091586112976) {
														return 0.8918918918918919;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[35] <= 9358.0) {
													if (feature[15] <= 0.7508347928524017) {
														return 0.12307692307692308;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[35] <= 9400.5) {
												if (feature[15] <= 0.6343596577644348) {
													if (feature[33] <= 6.5) {
														return 0.90625;
													} else {
														return 0.4857142857142857;
													}
												} else {
													if (feature[14] <= 0.5) {
														return 0.6111111111111112;
													} else {
														return 0.9411764705882353;
													}
												}
											} else {
												if (feature[13] <= 31.0) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										}
									}
								}
							} else {
								if (feature[25] <= 0.02638888917863369) {
									if (feature[34] <= 11.5) {
										if (feature[30] <= 515.0) {
											if (feature[24] <= 0.5) {
												return 0.3333333333333333;
											} else {
												if (feature[9] <= 0.1091269850730896) {
													if (feature[35] <= 7976.5) {
														return 0.0005655575454802526;
													} else {
														return 0.006073992269464384;
													}
												} else {
													if (feature[33] <= 4.5) {
														return 0.04201680672268908;
													} else {
														return 0.0045223289994347085;
													}
												}
											}
										} else {
											if (feature[9] <= 0.4771929979324341) {
												if (feature[6] <= -1.0) {
													if (feature[15] <= 0.01629231592960423) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													if (feature[29] <= 1.0) {
														return 0.07692307692307693;
													} else {
														return 0.0;
													}
												}
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[35] <= 8992.5) {
											if (feature[14] <= 3.5) {
												return 0.0;
											} else {
												if (feature[33] <= 5.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[15] <= 0.22279580682516098) {
												if (feature[17] <= 0.00041863625665428117) {
													return 0.0;
												} else {
													if (feature[18] <= 0.41905608773231506) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												return 1.0;
											}
										}
									}
								} else {
									if (feature[32] <= -1769.5) {
										if (feature[9] <= 0.1785714328289032) {
											return 1.0;
										} else {
											return 0.0;
										}
									} else {
										if (feature[8] <= 0.10555555671453476) {
											if (feature[15] <= 0.23830477893352509) {
												if (feature[17] <= 0.5669302344322205) {
													if (feature[14] <= 6.5) {
														return 0.030699412706887346;
													} else {
														return 0.4230769230769231;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[22] <= -1050.5) {
													return 0.0;
												} else {
													if (feature[33] <= 8.5) {
														return 0.875;
													} else {
														return 0.20714285714285716;
													}
												}
											}
										} else {
											if (feature[33] <= 36.5) {
												if (feature[18] <= 0.06653839349746704) {
													if (feature[10] <= 0.5669642984867096) {
														return 0.041666666666666664;
													} else {
														return 0.5;
													}
												} else {
													if (feature[33] <= 13.5) {
														return 0.028169014084507043;
													} else {
														return 0.2669491525423729;
													}
												}
											} else {
												if (feature[22] <= -1003.0) {
													if (feature[23] <= 0.4166666716337204) {
														return 0.2;
													} else {
														return 1.0;
													}
												} else {
													return 0.0;
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[18] <= 0.10139718279242516) {
								if (feature[15] <= 0.1341300904750824) {
									if (feature[11] <= 0.9348739385604858) {
										if (feature[35] <= 8982.5) {
											if (feature[9] <= 0.6339712738990784) {
												if (feature[21] <= -1000.5) {
													if (feature[8] <= 0.45000000298023224) {
														return 0.23076923076923078;
													} else {
														return 0.8571428571428571;
													}
												} else {
													if (feature[13] <= 1.5) {
														return 0.6451612903225806;
													} else {
														return 0.13621156603472998;
													}
												}
											} else {
												if (feature[17] <= 8.859186891641002e-06) {
													if (feature[33] <= 8.5) {
														return 0.14285714285714285;
													} else {
														return 0.8333333333333334;
													}
												} else {
													if (feature[18] <= 0.09340407699346542) {
														return 0.2;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[39] <= 0.5) {
												if (feature[13] <= 17.5) {
													if (feature[15] <= 0.06981047615408897) {
														return 0.32894736842105265;
													} else {
														return 1.0;
													}
												} else {
													if (feature[18] <= 0.07373782992362976) {
														return 0.22857142857142856;
													} else {
														return 0.013422818791946308;
													}
												}
											} else {
												if (feature[35] <= 9514.0) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									} else {
										if (feature[12] <= 0.4852941185235977) {
											if (feature[13] <= 56.5) {
												if (feature[30] <= 6.0) {
													if (feature[33] <= 17.5) {
														return 0.75;
													} else {
														return 0.0;
													}
												} else {
													if (feature[12] <= 0.34259259700775146) {
														return 1.0;
													} else {
														return 0.6666666666666666;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[13] <= 17.0) {
												return 1.0;
											} else {
												return 0.0;
											}
										}
									}
								} else {
									if (feature[12] <= 0.49444444477558136) {
										if (feature[18] <= 0.03997705318033695) {
											if (feature[12] <= 0.02239789254963398) {
												if (feature[35] <= 4258.0) {
													if (feature[15] <= 0.3410894274711609) {
														return 0.3888888888888889;
													} else {
														return 1.0;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[13] <= 61.0) {
													if (feature[18] <= 0.017717409878969193) {
														return 0.0;
													} else {
														return 0.8222222222222222;
													}
												} else {
													if (feature[15] <= 0.34485583007335663) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[10] <= 0.3166666775941849) {
												if (feature[18] <= 0.06964098289608955) {
													if (feature[25] <= 0.5833333432674408) {
														return 0.09836065573770492;
													} else {
														return 1.0;
													}
												} else {
													if (feature[35] <= 9290.0) {
														return 0.38620689655172413;
													} else {
														return 0.9444444444444444;
													}
												}
											} else {
												if (feature[9] <= 0.6547619104385376) {
													return 0.0;
												} else {
													if (feature[17] <= 0.0001241148347617127) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									} else {
										return 0.0;
									}
								}
							} else {
								if (feature[9] <= 0.696153849363327) {
									if (feature[18] <= 0.23422282934188843) {
										if (feature[10] <= 0.1417410746216774) {
											if (feature[13] <= 21.5) {
												if (feature[15] <= 0.27886344492435455) {
													if (feature[15] <= 0.003236022894270718) {
														return 0.4215686274509804;
													} else {
														return 0.23512747875354106;
													}
												} else {
													if (feature[9] <= 0.04545454680919647) {
														return 0.7611940298507462;
													} else {
														return 0.14285714285714285;
													}
												}
											} else {
												if (feature[25] <= 0.6111111342906952) {
													if (feature[29] <= 2.5) {
														return 0.276536312849162;
													} else {
														return 0.13707865168539327;
													}
												} else {
													if (feature[12] <= 0.03935185261070728) {
														return 0.3793103448275862;
													} else {
														return 0.868421052631579;
													}
												}
											}
										} else {
											if (feature[32] <= 7.5) {
												if (feature[8] <= 0.550000011920929) {
													if (feature[18] <= 0.2222840040922165) {
														return 0.5578947368421052;
													} else {
														return 0.047619047619047616;
													}
												} else {
													if (feature[34] <= 11.0) {
														return 1.0;
													} else {
														return 0.625;
													}
												}
											} else {
												if (feature[18] <= 0.17581681907176971) {
													if (feature[33] <= 14.0) {
														return 0.3333333333333333;
													} else {
														return 0.0;
													}
												} else {
													if (feature[14] <= 2.0) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									} else {
										if (feature[13] <= 14.5) {
											if (feature[33] <= 6.5) {
												if (feature[31] <= 1.0) {
													if (feature[16] <= 0.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[33] <= 8.5) {
													if (feature[18] <= 0.2780974209308624) {
														return 0.7777777777777778;
													} else {
														return 1.0;
													}
												} else {
													if (feature[15] <= 0.1684798076748848) {
														return 0.5283018867924528;
													} else {
														return 0.875;
													}
												}
											}
										} else {
											if (feature[30] <= 165.0) {
												if (feature[25] <= 0.7083333432674408) {
													if (feature[17] <= 0.0008882765250746161) {
														return 0.414237668161435;
													} else {
														return 0.17834394904458598;
													}
												} else {
													if (feature[13] <= 64.5) {
														return 0.8979591836734694;
													} else {
														return 0.2;
													}
												}
											} else {
												if (feature[24] <= 5.5) {
													if (feature[11] <= 0.029411764815449715) {
														return 0.975609756097561;
													} else {
														return 0.6936936936936937;
													}
												} else {
													if (feature[12] <= 0.1303418818861246) {
														return 0.75;
													} else {
														return 0.09090909090909091;
													}
												}
											}
										}
									}
								} else {
									if (feature[28] <= 6.5) {
										if (feature[34] <= 11.5) {
											if (feature[20] <= 0.06409999914467335) {
												if (feature[17] <= 0.3382424861192703) {
													if (feature[30] <= 3.0) {
														return 0.8855421686746988;
													} else {
														return 0.6206896551724138;
													}
												} else {
													return 0.0;
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[13] <= 59.0) {
												return 0.0;
											} else {
												if (feature[29] <= 2.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									} else {
										if (feature[25] <= 0.5833333432674408) {
											if (feature[12] <= 0.5079365149140358) {
												return 0.0;
											} else {
												return 1.0;
											}
										} else {
											if (feature[6] <= 5188.5) {
												return 1.0;
											} else {
												if (feature[15] <= 0.00017458756337873638) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									}
								}
							}
						}
					} else {
						if (feature[22] <= -1151.5) {
							if (feature[24] <= 1.5) {
								if (feature[33] <= 5.5) {
									if (feature[15] <= 0.0572020597755909) {
										if (feature[38] <= 0.5) {
											if (feature[18] <= 0.14608033746480942) {
												if (feature[17] <= 0.00040092279959935695) {
													if (feature[13] <= 15.5) {
														return 0.7286501377410468;
													} else {
														return 0.5312868949232585;
													}
												} else {
													if (feature[33] <= 2.5) {
														return 0.9330543933054394;
													} else {
														return 0.6980306345733042;
													}
												}
											} else {
												if (feature[35] <= 9521.5) {
													if (feature[34] <= 10.5) {
														return 0.8950749464668094;
													} else {
														return 0.25;
													}
												} else {
													if (feature[34] <= 1.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[15] <= 1.0440592632221524e-05) {
												if (feature[13] <= 27.5) {
													if (feature[35] <= 8690.5) {
														return 0.519774011299435;
													} else {
														return 0.9;
													}
												} else {
													if (feature[11] <= 0.22500000149011612) {
														return 0.7053941908713693;
													} else {
														return 0.9615384615384616;
													}
												}
											} else {
												if (feature[13] <= 63.5) {
													if (feature[33] <= 2.5) {
														return 0.0625;
													} else {
														return 0.4147465437788018;
													}
												} else {
													if (feature[29] <= 1.5) {
														return 0.9375;
													} else {
														return 0.3333333333333333;
													}
												}
											}
										}
									} else {
										if (feature[38] <= 0.5) {
											if (feature[30] <= 445.0) {
												if (feature[34] <= 3.5) {
													if (feature[15] <= 0.191975936293602) {
														return 0.8759791122715405;
													} else {
														return 0.9489144316730523;
													}
												} else {
													if (feature[18] <= 0.05029311589896679) {
														return 0.35294117647058826;
													} else {
														return 0.8408163265306122;
													}
												}
											} else {
												if (feature[17] <= 0.0013172809412935749) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[15] <= 0.23872429132461548) {
												if (feature[15] <= 0.2279035821557045) {
													if (feature[33] <= 2.5) {
														return 0.08333333333333333;
													} else {
														return 0.6473214285714286;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[6] <= 556.5) {
													return 0.0;
												} else {
													if (feature[17] <= 0.0006020036526024342) {
														return 0.9354838709677419;
													} else {
														return 0.7413793103448276;
													}
												}
											}
										}
									}
								} else {
									if (feature[15] <= 0.11096268519759178) {
										if (feature[13] <= 7.5) {
											if (feature[33] <= 6.5) {
												if (feature[17] <= 0.002654839656315744) {
													if (feature[14] <= 1.5) {
														return 0.30913978494623656;
													} else {
														return 0.8571428571428571;
													}
												} else {
													if (feature[18] <= 0.3467292785644531) {
														return 0.5780346820809249;
													} else {
														return 0.90625;
													}
												}
											} else {
												if (feature[15] <= 0.000514361949171871) {
													if (feature[12] <= 0.2500000074505806) {
														return 0.13738019169329074;
													} else {
														return 0.6;
													}
												} else {
													if (feature[15] <= 0.0692019984126091) {
														return 0.41379310344827586;
													} else {
														return 0.7317073170731707;
													}
												}
											}
										} else {
											if (feature[14] <= 1.5) {
												if (feature[18] <= 0.22514931857585907) {
													if (feature[13] <= 24.5) {
														return 0.5212765957446809;
													} else {
														return 0.75;
													}
												} else {
													if (feature[33] <= 9.5) {
														return 0.9496402877697842;
													} else {
														return 0.6;
													}
												}
											} else {
												if (feature[13] <= 9.5) {
													if (feature[17] <= 0.00043373790686018765) {
														return 0.4752475247524752;
													} else {
														return 0.987012987012987;
													}
												} else {
													if (feature[18] <= 0.27915166318416595) {
														return 0.40185830429732866;
													} else {
														return 0.8897058823529411;
													}
												}
											}
										}
									} else {
										if (feature[15] <= 0.33149753510951996) {
											if (feature[33] <= 9.5) {
												if (feature[18] <= 0.21485452353954315) {
													if (feature[17] <= 0.03318052925169468) {
														return 0.5483870967741935;
													} else {
														return 0.8333333333333334;
													}
												} else {
													if (feature[15] <= 0.33017005026340485) {
														return 0.8790035587188612;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[11] <= 0.7545454800128937) {
													if (feature[15] <= 0.11689392849802971) {
														return 1.0;
													} else {
														return 0.05263157894736842;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[13] <= 6.0) {
												if (feature[15] <= 0.7699266970157623) {
													if (feature[18] <= 0.2054588571190834) {
														return 0.8181818181818182;
													} else {
														return 0.6296296296296297;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[30] <= 43.5) {
													if (feature[14] <= 8.5) {
														return 0.9642857142857143;
													} else {
														return 0.0;
													}
												} else {
													if (feature[38] <= 0.5) {
														return 0.8333333333333334;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[37] <= 0.5) {
									if (feature[17] <= 0.00014543576253345236) {
										if (feature[33] <= 5.5) {
											if (feature[38] <= 0.5) {
												if (feature[28] <= 1.0) {
													if (feature[18] <= 0.028277755714952946) {
														return 0.09090909090909091;
													} else {
														return 0.8461538461538461;
													}
												} else {
													if (feature[32] <= -2246.5) {
														return 0.0;
													} else {
														return 0.9426497277676951;
													}
												}
											} else {
												if (feature[18] <= 0.2671588510274887) {
													if (feature[29] <= 1.0) {
														return 0.7583732057416268;
													} else {
														return 0.4411764705882353;
													}
												} else {
													if (feature[21] <= -1077.0) {
														return 0.0;
													} else {
														return 0.9451219512195121;
													}
												}
											}
										} else {
											if (feature[13] <= 2.5) {
												if (feature[18] <= 0.7369357645511627) {
													if (feature[33] <= 6.5) {
														return 0.7692307692307693;
													} else {
														return 0.40484429065743943;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[15] <= 0.002636704477481544) {
													if (feature[18] <= 0.09066174179315567) {
														return 0.6436285097192225;
													} else {
														return 0.8813936249073387;
													}
												} else {
													if (feature[13] <= 8.5) {
														return 0.9210526315789473;
													} else {
														return 0.5843971631205673;
													}
												}
											}
										}
									} else {
										if (feature[33] <= 8.5) {
											if (feature[38] <= 0.5) {
												if (feature[6] <= 624.5) {
													if (feature[15] <= 0.010134303011000156) {
														return 0.3;
													} else {
														return 0.8636363636363636;
													}
												} else {
													if (feature[32] <= 3.5) {
														return 0.9528511478647248;
													} else {
														return 0.9872440416247062;
													}
												}
											} else {
												if (feature[15] <= 0.05899251624941826) {
													if (feature[28] <= 2.5) {
														return 0.6416666666666667;
													} else {
														return 0.8840579710144928;
													}
												} else {
													if (feature[6] <= 556.5) {
														return 0.5;
													} else {
														return 0.8768211920529801;
													}
												}
											}
										} else {
											if (feature[28] <= 2.5) {
												if (feature[13] <= 23.5) {
													if (feature[15] <= 0.28276994824409485) {
														return 0.25301204819277107;
													} else {
														return 0.8888888888888888;
													}
												} else {
													if (feature[12] <= 0.04423077031970024) {
														return 0.6333333333333333;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[9] <= 0.08012820780277252) {
													if (feature[17] <= 0.000251769000897184) {
														return 0.4482758620689655;
													} else {
														return 0.8690476190476191;
													}
												} else {
													if (feature[22] <= -1153.5) {
														return 0.6282051282051282;
													} else {
														return 0.23076923076923078;
													}
												}
											}
										}
									}
								} else {
									if (feature[20] <= 0.005699999863281846) {
										if (feature[13] <= 21.5) {
											if (feature[32] <= 4.5) {
												if (feature[35] <= 9481.0) {
													if (feature[33] <= 4.5) {
														return 0.7126436781609196;
													} else {
														return 0.4968152866242038;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[20] <= 0.0023499999006162398) {
													if (feature[11] <= 0.34415585547685623) {
														return 0.9814814814814815;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[24] <= 4.5) {
												if (feature[33] <= 5.5) {
													if (feature[33] <= 3.5) {
														return 1.0;
													} else {
														return 0.17152658662092624;
													}
												} else {
													if (feature[33] <= 9.5) {
														return 0.8205128205128205;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[18] <= 0.6719239354133606) {
													if (feature[33] <= 14.5) {
														return 0.8913043478260869;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											}
										}
									} else {
										if (feature[15] <= 0.09641502052545547) {
											if (feature[27] <= 1.5) {
												if (feature[32] <= 2.5) {
													if (feature[32] <= -224.0) {
														return 0.9454545454545454;
													} else {
														return 0.6807387862796834;
													}
												} else {
													if (feature[33] <= 9.5) {
														return 0.89272030651341;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[22] <= -1153.5) {
													if (feature[13] <= 92.0) {
														return 0.9739130434782609;
													} else {
														return 0.6666666666666666;
													}
												} else {
													if (feature[30] <= 5.5) {
														return 0.23140495867768596;
													} else {
														return 0.6333333333333333;
													}
												}
											}
										} else {
											if (feature[32] <= 2.5) {
												if (feature[10] <= 0.18333333730697632) {
													if (feature[18] <= 0.02424990851432085) {
														return 0.0;
													} else {
														return 0.9669421487603306;
													}
												} else {
													if (feature[35] <= 9107.5) {
														return 0.7945205479452054;
													} else {
														return 0.25;
													}
												}
											} else {
												if (feature[34] <= 22.5) {
													if (feature[21] <= -576.5) {
														return 0.5;
													} else {
														return 0.9928909952606635;
													}
												} else {
													return 0.0;
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[7] <= 0.5) {
								if (feature[12] <= 0.0892857164144516) {
									if (feature[14] <= 2.5) {
										if (feature[15] <= 0.00012345678987912834) {
											return 0.0;
										} else {
											if (feature[22] <= -1122.0) {
												return 0.0;
											} else {
												if (feature[17] <= 0.15154387056827545) {
													if (feature[0] <= 0.5) {
														return 0.9691780821917808;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											}
										}
									} else {
										if (feature[18] <= 0.34503521025180817) {
											if (feature[10] <= 0.45000000298023224) {
												if (feature[15] <= 0.20144053548574448) {
													if (feature[15] <= 0.03856592811644077) {
														return 0.4117647058823529;
													} else {
														return 0.0;
													}
												} else {
													if (feature[17] <= 0.07865481183398515) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												return 1.0;
											}
										} else {
											return 1.0;
										}
									}
								} else {
									if (feature[17] <= 0.001050988445058465) {
										if (feature[10] <= 0.5833333432674408) {
											if (feature[23] <= 4.5) {
												if (feature[17] <= 2.5465859835094307e-05) {
													return 1.0;
												} else {
													if (feature[15] <= 0.3409096598625183) {
														return 0.10666666666666667;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[12] <= 0.3472222238779068) {
													if (feature[6] <= 71.0) {
														return 0.15789473684210525;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											return 1.0;
										}
									} else {
										if (feature[22] <= -1126.5) {
											return 0.0;
										} else {
											if (feature[12] <= 0.1180555559694767) {
												return 0.0;
											} else {
												if (feature[13] <= 30.0) {
													if (feature[17] <= 0.012769435998052359) {
														return 0.9523809523809523;
													} else {
														return 0.0;
													}
												} else {
													if (feature[15] <= 0.014573653228580952) {
														return 0.8333333333333334;
													} else {
														return 1.0;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[34] <= 3.5) {
									if (feature[33] <= 4.5) {
										if (feature[13] <= 29.5) {
											if (feature[14] <= 1.5) {
												if (feature[17] <= 0.0003991229023085907) {
													if (feature[1] <= 0.5) {
														return 0.9428571428571428;
													} else {
														return 0.75;
													}
												} else {
													if (feature[18] <= 0.017324713058769703) {
														return 0.0;
													} else {
														return 0.7843137254901961;
													}
												}
											} else {
												if (feature[18] <= 0.07056786119937897) {
													if (feature[18] <= 0.018588397651910782) {
														return 1.0;
													} else {
														return 0.08333333333333333;
													}
												} else {
													if (feature[18] <= 0.8041306138038635) {
														return 0.8;
													} else {
														return 0.29411764705882354;
													}
												}
											}
										} else {
											if (feature[17] <= 2.965599014714826e-05) {
												if (feature[12] <= 0.5833333432674408) {
													if (feature[13] <= 108.5) {
														return 0.8;
													} else {
														return 0.16666666666666666;
													}
												} else {
													if (feature[10] <= 0.2500000074505806) {
														return 0.0;
													} else {
														return 0.2;
													}
												}
											} else {
												if (feature[15] <= 0.2811266779899597) {
													if (feature[18] <= 0.02595333941280842) {
														return 0.75;
													} else {
														return 0.1782178217821782;
													}
												} else {
													if (feature[9] <= 0.1666666716337204) {
														return 1.0;
													} else {
														return 0.4444444444444444;
													}
												}
											}
										}
									} else {
										if (feature[12] <= 0.026709401980042458) {
											if (feature[18] <= 0.5816846489906311) {
												if (feature[24] <= 1.5) {
													if (feature[18] <= 0.14293213933706284) {
														return 0.2608695652173913;
													} else {
														return 0.4945054945054945;
													}
												} else {
													if (feature[2] <= 0.5) {
														return 0.19230769230769232;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[33] <= 8.5) {
													if (feature[13] <= 11.0) {
														return 0.0;
													} else {
														return 0.8666666666666667;
													}
												} else {
													if (feature[30] <= 7.5) {
														return 0.29213483146067415;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[18] <= 0.043597886338829994) {
												if (feature[23] <= 4.5) {
													if (feature[4] <= 0.5) {
														return 0.07246376811594203;
													} else {
														return 0.75;
													}
												} else {
													if (feature[11] <= 0.30000000447034836) {
														return 0.0;
													} else {
														return 0.8461538461538461;
													}
												}
											} else {
												if (feature[15] <= 1.4134098137219553e-05) {
													if (feature[18] <= 0.7927983105182648) {
														return 0.628125;
													} else {
														return 1.0;
													}
												} else {
													if (feature[1] <= 0.5) {
														return 0.5255474452554745;
													} else {
														return 0.12359550561797752;
													}
												}
											}
										}
									}
								} else {
									if (feature[30] <= 9.5) {
										if (feature[15] <= 0.00011682225886033848) {
											if (feature[18] <= 0.7579539120197296) {
												if (feature[2] <= 0.5) {
													if (feature[33] <= 11.5) {
														return 0.2048823016564952;
													} else {
														return 0.4044943820224719;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[18] <= 0.8007998168468475) {
													if (feature[28] <= 4.0) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[20] <= 0.00765000012688688) {
												if (feature[33] <= 3.5) {
													if (feature[34] <= 5.5) {
														return 0.2926829268292683;
													} else {
														return 0.696969696969697;
													}
												} else {
													if (feature[18] <= 0.8420148491859436) {
														return 0.08058058058058058;
													} else {
														return 0.42857142857142855;
													}
												}
											} else {
												if (feature[9] <= 0.0555555559694767) {
													return 1.0;
												} else {
													if (feature[13] <= 36.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									} else {
										if (feature[29] <= 1.0) {
											if (feature[33] <= 14.0) {
												if (feature[11] <= 0.08846154063940048) {
													if (feature[18] <= 0.1425347961485386) {
														return 0.5454545454545454;
													} else {
														return 1.0;
													}
												} else {
													if (feature[13] <= 18.0) {
														return 0.0;
													} else {
														return 0.84375;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[12] <= 0.018518518656492233) {
												if (feature[18] <= 0.10099057853221893) {
													return 0.0;
												} else {
													if (feature[14] <= 1.0) {
														return 0.45454545454545453;
													} else {
														return 0.8571428571428571;
													}
												}
											} else {
												if (feature[35] <= 9146.5) {
													if (feature[30] <= 45.0) {
														return 0.0379746835443038;
													} else {
														return 0.46153846153846156;
													}
												} else {
													if (feature[17] <= 0.0029753334529232234) {
														return 0.25;
													} else {
														return 1.0;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				if (feature[24] <= 1.5) {
					if (feature[30] <= 0.5) {
						if (feature[22] <= -1103.0) {
							if (feature[34] <= 3.5) {
								if (feature[13] <= 20.0) {
									if (feature[15] <= 0.2802963852882385) {
										if (feature[17] <= 0.31122973561286926) {
											if (feature[25] <= 0.5) {
												if (feature[17] <= 0.027822596952319145) {
													return 1.0;
												} else {
													return 0.5;
												}
											} else {
												if (feature[13] <= 3.0) {
													if (feature[1] <= 0.5) {
														return 0.14285714285714285;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[18] <= 1.85144040187879e-06) {
												return 0.0;
											} else {
												if (feature[18] <= 5.411172651292873e-06) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									} else {
										if (feature[15] <= 0.32272444665431976) {
											return 1.0;
										} else {
											if (feature[25] <= 0.5) {
												return 1.0;
											} else {
												if (feature[17] <= 0.010817569214850664) {
													return 1.0;
												} else {
													if (feature[13] <= 8.5) {
														return 0.0;
													} else {
														return 0.29545454545454547;
													}
												}
											}
										}
									}
								} else {
									if (feature[15] <= 0.050007883459329605) {
										if (feature[14] <= 6.0) {
											if (feature[18] <= 0.04028703924268484) {
												if (feature[13] <= 38.5) {
													if (feature[17] <= 5.358352245821152e-05) {
														return 0.9545454545454546;
													} else {
														return 0.6666666666666666;
													}
												} else {
													return 1.0;
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[10] <= 0.4166666716337204) {
												return 0.0;
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[18] <= 0.0002595695113996044) {
											if (feature[12] <= 0.8333333432674408) {
												if (feature[19] <= 0.5) {
													if (feature[12] <= 0.125) {
														return 0.23076923076923078;
													} else {
														return 0.0;
													}
												} else {
													if (feature[13] <= 52.5) {
														return 0.6031746031746031;
													} else {
														return 0.2;
													}
												}
											} else {
												if (feature[19] <= 0.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[15] <= 0.7561326622962952) {
												if (feature[18] <= 0.0894937701523304) {
													return 1.0;
												} else {
													if (feature[18] <= 0.15805312991142273) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												return 0.0;
											}
										}
									}
								}
							} else {
								if (feature[15] <= 0.057312121614813805) {
									if (feature[18] <= 0.002010281134971592) {
										if (feature[34] <= 6.5) {
											if (feature[9] <= 0.5) {
												return 1.0;
											} else {
												return 0.0;
											}
										} else {
											return 0.0;
										}
									} else {
										return 1.0;
									}
								} else {
									if (feature[10] <= 0.75) {
										if (feature[17] <= 0.9333575367927551) {
											return 1.0;
										} else {
											return 0.0;
										}
									} else {
										return 0.5;
									}
								}
							}
						} else {
							if (feature[12] <= 0.75) {
								if (feature[34] <= 1.5) {
									if (feature[10] <= 0.25) {
										if (feature[15] <= 0.8644965887069702) {
											return 1.0;
										} else {
											return 0.3333333333333333;
										}
									} else {
										return 0.0;
									}
								} else {
									if (feature[17] <= 0.6385926306247711) {
										if (feature[13] <= 26.5) {
											return 0.0;
										} else {
											if (feature[14] <= 3.0) {
												return 1.0;
											} else {
												return 0.0;
											}
										}
									} else {
										if (feature[18] <= 4.741920747619588e-06) {
											return 1.0;
										} else {
											return 0.0;
										}
									}
								}
							} else {
								if (feature[17] <= 0.005664666183292866) {
									return 1.0;
								} else {
									if (feature[34] <= 6.0) {
										if (feature[13] <= 28.5) {
											if (feature[9] <= 0.5) {
												if (feature[13] <= 13.5) {
													return 0.0;
												} else {
													if (feature[18] <= 3.3376053920619597e-07) {
														return 0.034482758620689655;
													} else {
														return 0.25;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[13] <= 38.5) {
												if (feature[15] <= 0.8097892701625824) {
													return 0.0;
												} else {
													if (feature[13] <= 33.5) {
														return 0.23529411764705882;
													} else {
														return 0.8;
													}
												}
											} else {
												return 0.0;
											}
										}
									} else {
										return 1.0;
									}
								}
							}
						}
					} else {
						if (feature[18] <= 0.011008632835000753) {
							if (feature[37] <= 0.5) {
								if (feature[30] <= 5.5) {
									if (feature[34] <= 6.5) {
										if (feature[4] <= 0.5) {
											if (feature[14] <= 0.5) {
												if (feature[17] <= 0.9341301023960114) {
													if (feature[22] <= -1103.0) {
														return 0.4666666666666667;
													} else {
														return 0.037383177570093455;
													}
												} else {
													if (feature[12] <= 0.25) {
														return 0.2;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[13] <= 6.0) {
													if (feature[22] <= -1103.0) {
														return 0.6666666666666666;
													} else {
														return 0.0;
													}
												} else {
													if (feature[8] <= 0.5) {
														return 0.05924170616113744;
													} else {
														return 0.5;
													}
												}
											}
										} else {
											return 1.0;
										}
									} else {
										if (feature[17] <= 0.9341423809528351) {
											if (feature[13] <= 15.5) {
												if (feature[15] <= 0.3227390795946121) {
													if (feature[12] <= 0.5000000149011612) {
														return 0.16666666666666666;
													} else {
														return 1.0;
													}
												} else {
													if (feature[11] <= 0.5) {
														return 0.8;
													} else {
														return 0.16666666666666666;
													}
												}
											} else {
												if (feature[12] <= 0.5833333432674408) {
													if (feature[34] <= 32.5) {
														return 0.07746478873239436;
													} else {
														return 0.5;
													}
												} else {
													if (feature[10] <= 0.5833333432674408) {
														return 0.15384615384615385;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											return 1.0;
										}
									}
								} else {
									if (feature[30] <= 95.0) {
										if (feature[14] <= 2.5) {
											if (feature[17] <= 0.5609231889247894) {
												if (feature[6] <= 44.5) {
													if (feature[13] <= 9.5) {
														return 0.2727272727272727;
													} else {
														return 0.6666666666666666;
													}
												} else {
													if (feature[32] <= -133.5) {
														return 1.0;
													} else {
														return 0.13043478260869565;
													}
												}
											} else {
												if (feature[34] <= 4.5) {
													if (feature[17] <= 0.8059448301792145) {
														return 0.0;
													} else {
														return 0.09859154929577464;
													}
												} else {
													if (feature[17] <= 0.900655210018158) {
														return 0.0;
													} else {
														return 0.8888888888888888;
													}
												}
											}
										} else {
											if (feature[14] <= 3.5) {
												if (feature[13] <= 19.0) {
													if (feature[17] <= 0.8667014837265015) {
														return 0.23809523809523808;
													} else {
														return 1.0;
													}
												} else {
													if (feature[13] <= 50.0) {
														return 1.0;
													} else {
														return 0.5;
													}
												}
											} else {
												if (feature[13] <= 27.5) {
													if (feature[15] <= 0.7051869332790375) {
														return 0.0;
													} else {
														return 0.6;
													}
												} else {
													if (feature[15] <= 0.47973501682281494) {
														return 0.631578947368421;
													} else {
														return 0.2857142857142857;
													}
												}
											}
										}
									} else {
										if (feature[34] <= 4.5) {
											if (feature[15] <= 0.0036014102370245382) {
												if (feature[6] <= 8.0) {
													return 0.25;
												} else {
													return 1.0;
												}
											} else {
												if (feature[17] <= 0.9335680305957794) {
													if (feature[13] <= 92.0) {
														return 0.033816425120772944;
													} else {
														return 1.0;
													}
												} else {
													return 0.6666666666666666;
												}
											}
										} else {
											if (feature[29] <= 1.5) {
												if (feature[13] <= 23.0) {
													if (feature[30] <= 350.0) {
														return 0.4;
													} else {
														return 1.0;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[30] <= 165.0) {
													return 0.0;
												} else {
													if (feature[11] <= 0.5) {
														return 0.9166666666666666;
													} else {
														return 0.3333333333333333;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[34] <= 4.5) {
									if (feature[34] <= 3.5) {
										if (feature[22] <= -1103.0) {
											if (feature[13] <= 102.0) {
												if (feature[7] <= 0.5) {
													if (feature[14] <= 6.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													if (feature[34] <= 2.5) {
														return 0.0915032679738562;
													} else {
														return 0.03333333333333333;
													}
												}
											} else {
												if (feature[34] <= 2.5) {
													return 1.0;
												} else {
													if (feature[13] <= 115.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											return 1.0;
										}
									} else {
										if (feature[15] <= 0.1572883427143097) {
											if (feature[1] <= 0.5) {
												if (feature[12] <= 0.1666666716337204) {
													if (feature[18] <= 0.00010621283036016393) {
														return 0.16666666666666666;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[17] <= 0.5941025912761688) {
													if (feature[17] <= 0.3671671897172928) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													if (feature[19] <= 0.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[17] <= 0.18816841393709183) {
												return 0.0;
											} else {
												if (feature[17] <= 0.21029597520828247) {
													if (feature[1] <= 0.5) {
														return 0.8;
													} else {
														return 0.0;
													}
												} else {
													if (feature[14] <= 3.5) {
														return 0.1794871794871795;
													} else {
														return 0.03125;
													}
												}
											}
										}
									}
								} else {
									if (feature[14] <= 2.5) {
										if (feature[13] <= 29.5) {
											if (feature[34] <= 10.5) {
												if (feature[15] <= 0.8181709349155426) {
													if (feature[34] <= 9.5) {
														return 0.5833333333333334;
													} else {
														return 0.2;
													}
												} else {
													if (feature[17] <= 0.2737310081720352) {
														return 0.7142857142857143;
													} else {
														return 0.11764705882352941;
													}
												}
											} else {
												if (feature[26] <= 0.5) {
													return 0.0;
												} else {
													if (feature[16] <= 0.5) {
														return 0.9354838709677419;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[18] <= 3.1761260856910667e-06) {
												if (feature[34] <= 9.5) {
													if (feature[18] <= 6.219129886630981e-07) {
														return 0.8235294117647058;
													} else {
														return 0.0;
													}
												} else {
													if (feature[32] <= -4386.0) {
														return 1.0;
													} else {
														return 0.3333333333333333;
													}
												}
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[18] <= 9.623620371712605e-07) {
											if (feature[15] <= 0.8270530104637146) {
												if (feature[35] <= 4235.0) {
													if (feature[34] <= 15.5) {
														return 0.43;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[17] <= 0.9372701346874237) {
													if (feature[13] <= 139.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[30] <= 5.5) {
												if (feature[20] <= 9.999999747378752e-05) {
													if (feature[35] <= 4706.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[15] <= 0.5460714101791382) {
													if (feature[18] <= 3.949042366002686e-06) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													if (feature[34] <= 8.0) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[13] <= 41.5) {
								if (feature[37] <= 0.5) {
									return 1.0;
								} else {
									if (feature[17] <= 0.5757528245449066) {
										return 1.0;
									} else {
										return 0.5;
									}
								}
							} else {
								if (feature[32] <= 1.5) {
									if (feature[30] <= 80.0) {
										if (feature[18] <= 0.3601442575454712) {
											return 0.0;
										} else {
											return 1.0;
										}
									} else {
										return 1.0;
									}
								} else {
									return 1.0;
								}
							}
						}
					}
				} else {
					if (feature[22] <= -1103.5) {
						if (feature[18] <= 0.0015033673262223601) {
							if (feature[16] <= 0.5) {
								if (feature[24] <= 23.5) {
									if (feature[38] <= 0.5) {
										if (feature[15] <= 0.000608326867222786) {
											if (feature[19] <= 0.5) {
												if (feature[13] <= 31.5) {
													if (feature[35] <= 9426.5) {
														return 0.7334905660377359;
													} else {
														return 0.36666666666666664;
													}
												} else {
													if (feature[20] <= 0.007600000128149986) {
														return 0.7416666666666667;
													} else {
														return 0.9262672811059908;
													}
												}
											} else {
												if (feature[29] <= 1.5) {
													if (feature[34] <= 1.5) {
														return 1.0;
													} else {
														return 0.8933823529411765;
													}
												} else {
													if (feature[14] <= 3.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[14] <= 1.5) {
												if (feature[17] <= 0.5514659881591797) {
													if (feature[10] <= 0.550000011920929) {
														return 0.966789667896679;
													} else {
														return 0.0;
													}
												} else {
													if (feature[18] <= 5.8112505030294415e-06) {
														return 0.47058823529411764;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[17] <= 0.046267544850707054) {
													if (feature[18] <= 1.9928771507693455e-05) {
														return 0.9305555555555556;
													} else {
														return 0.8339350180505415;
													}
												} else {
													if (feature[20] <= 0.002900000079534948) {
														return 0.6408163265306123;
													} else {
														return 0.9080459770114943;
													}
												}
											}
										}
									} else {
										if (feature[6] <= -7.0) {
											if (feature[15] <= 3.263071266701445e-05) {
												return 1.0;
											} else {
												if (feature[11] <= 0.05000000074505806) {
													return 0.0;
												} else {
													if (feature[32] <= 2.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[15] <= 0.03617606591433287) {
												if (feature[21] <= -576.0) {
													return 1.0;
												} else {
													if (feature[13] <= 37.5) {
														return 0.5915492957746479;
													} else {
														return 0.18181818181818182;
													}
												}
											} else {
												if (feature[10] <= 0.234375) {
													if (feature[15] <= 0.8469539880752563) {
														return 0.8580645161290322;
													} else {
														return 0.4;
													}
												} else {
													if (feature[23] <= 5.0) {
														return 0.0;
													} else {
														return 0.8;
													}
												}
											}
										}
									}
								} else {
									if (feature[18] <= 6.747856423316989e-05) {
										if (feature[30] <= 600.0) {
											if (feature[35] <= 8743.0) {
												if (feature[8] <= 0.6875) {
													if (feature[18] <= 5.123123810335528e-05) {
														return 1.0;
													} else {
														return 0.75;
													}
												} else {
													if (feature[4] <= 0.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											return 0.0;
										}
									} else {
										if (feature[22] <= -1228.0) {
											return 1.0;
										} else {
											if (feature[21] <= -1000.5) {
												return 1.0;
											} else {
												return 0.0;
											}
										}
									}
								}
							} else {
								if (feature[33] <= 5.5) {
									if (feature[20] <= 0.0013500000350177288) {
										if (feature[32] <= 2.5) {
											if (feature[10] <= 0.3166666775941849) {
												if (feature[13] <= 13.5) {
													if (feature[31] <= 1.5) {
														return 0.875625446747677;
													} else {
														return 0.3333333333333333;
													}
												} else {
													if (feature[6] <= 6039.0) {
														return 0.17391304347826086;
													} else {
														return 0.7246963562753036;
													}
												}
											} else {
												if (feature[28] <= 2.5) {
													if (feature[6] <= 5010.5) {
														return 1.0;
													} else {
														return 0.08333333333333333;
													}
												} else {
													if (feature[30] <= 5.5) {
														return 0.2;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[13] <= 6.5) {
												if (feature[24] <= 4.5) {
													if (feature[37] <= 0.5) {
														return 0.8402203856749312;
													} else {
														return 0.5882352941176471;
													}
												} else {
													if (feature[1] <= 0.5) {
														return 0.3157894736842105;
													} else {
														return 0.6666666666666666;
													}
												}
											} else {
												if (feature[14] <= 1.5) {
													if (feature[19] <= 0.5) {
														return 0.8311688311688312;
													} else {
														return 0.6401273885350318;
													}
												} else {
													if (feature[4] <= 0.5) {
														return 0.3918881885448068;
													} else {
														return 0.7272727272727273;
													}
												}
											}
										}
									} else {
										if (feature[22] <= -1154.5) {
											if (feature[24] <= 4.5) {
												if (feature[32] <= 3.5) {
													if (feature[30] <= 5.5) {
														return 0.0;
													} else {
														return 0.6;
													}
												} else {
													if (feature[11] <= 0.125) {
														return 0.16216216216216217;
													} else {
														return 0.0;
													}
												}
											} else {
												return 1.0;
											}
										} else {
											if (feature[20] <= 0.4461499862372875) {
												if (feature[33] <= 3.5) {
													return 0.0;
												} else {
													if (feature[18] <= 0.0012647658004425466) {
														return 0.9606741573033708;
													} else {
														return 0.5;
													}
												}
											} else {
												if (feature[9] <= 0.45000000298023224) {
													if (feature[10] <= 0.04583333432674408) {
														return 0.697508896797153;
													} else {
														return 0.9528619528619529;
													}
												} else {
													if (feature[34] <= 6.5) {
														return 0.05;
													} else {
														return 0.2857142857142857;
													}
												}
											}
										}
									}
								} else {
									if (feature[32] <= 1.5) {
										if (feature[33] <= 12.5) {
											return 1.0;
										} else {
											return 0.0;
										}
									} else {
										if (feature[36] <= 0.5) {
											if (feature[38] <= 0.5) {
												if (feature[20] <= 0.4461499862372875) {
													if (feature[28] <= 6.5) {
														return 0.908256880733945;
													} else {
														return 0.7455621301775148;
													}
												} else {
													if (feature[34] <= 12.5) {
														return 0.9525423728813559;
													} else {
														return 0.7906976744186046;
													}
												}
											} else {
												if (feature[13] <= 21.5) {
													if (feature[12] <= 0.09953703731298447) {
														return 0.12;
													} else {
														return 1.0;
													}
												} else {
													if (feature[9] <= 0.4642857164144516) {
														return 0.9111111111111111;
													} else {
														return 0.2727272727272727;
													}
												}
											}
										} else {
											if (feature[34] <= 8.5) {
												if (feature[27] <= 1.5) {
													return 0.0;
												} else {
													if (feature[23] <= 9.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[13] <= 32.0) {
													if (feature[5] <= 0.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													if (feature[34] <= 40.5) {
														return 0.8181818181818182;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[38] <= 0.5) {
								if (feature[37] <= 0.5) {
									if (feature[36] <= 0.5) {
										if (feature[15] <= 0.00011069693573517725) {
											if (feature[15] <= 0.0001102840542444028) {
												if (feature[23] <= 2.5) {
													if (feature[13] <= 51.5) {
														return 0.9940828402366864;
													} else {
														return 0.75;
													}
												} else {
													if (feature[15] <= 9.807751484913751e-05) {
														return 0.9352905931695626;
													} else {
														return 0.7333333333333333;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[34] <= 9.5) {
												if (feature[24] <= 17.5) {
													if (feature[12] <= 0.2361111119389534) {
														return 0.9830024282245393;
													} else {
														return 0.9333333333333333;
													}
												} else {
													if (feature[13] <= 42.0) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[13] <= 60.0) {
													if (feature[18] <= 0.8354744911193848) {
														return 0.946524064171123;
													} else {
														return 0.3333333333333333;
													}
												} else {
													if (feature[18] <= 0.025340750813484192) {
														return 0.3076923076923077;
													} else {
														return 0.96;
													}
												}
											}
										}
									} else {
										if (feature[13] <= 106.0) {
											if (feature[17] <= 9.793343633646145e-05) {
												return 1.0;
											} else {
												if (feature[17] <= 0.00015397772222058848) {
													if (feature[13] <= 47.5) {
														return 0.06666666666666667;
													} else {
														return 1.0;
													}
												} else {
													if (feature[12] <= 0.12727273255586624) {
														return 0.6511627906976745;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											return 0.0;
										}
									}
								} else {
									if (feature[13] <= 27.5) {
										if (feature[20] <= 0.007600000128149986) {
											if (feature[24] <= 3.5) {
												if (feature[34] <= 8.5) {
													if (feature[18] <= 0.5817786455154419) {
														return 0.967741935483871;
													} else {
														return 0.5;
													}
												} else {
													if (feature[34] <= 9.5) {
														return 0.16666666666666666;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[33] <= 5.5) {
													if (feature[18] <= 0.165024995803833) {
														return 0.36363636363636365;
													} else {
														return 0.71875;
													}
												} else {
													if (feature[17] <= 0.0008113135991152376) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[10] <= 0.800000011920929) {
												if (feature[13] <= 17.5) {
													if (feature[33] <= 4.5) {
														return 1.0;
													} else {
														return 0.9442508710801394;
													}
												} else {
													if (feature[34] <= 7.5) {
														return 0.9055555555555556;
													} else {
														return 0.6372549019607843;
													}
												}
											} else {
												if (feature[24] <= 4.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									} else {
										if (feature[30] <= 5.5) {
											if (feature[20] <= 0.007600000128149986) {
												if (feature[23] <= 5.5) {
													if (feature[9] <= 0.75) {
														return 0.19484240687679083;
													} else {
														return 0.5;
													}
												} else {
													if (feature[13] <= 36.5) {
														return 0.16666666666666666;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[10] <= 0.36666667461395264) {
													if (feature[35] <= 8594.0) {
														return 0.9172932330827067;
													} else {
														return 0.4666666666666667;
													}
												} else {
													if (feature[12] <= 0.10000000521540642) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[33] <= 4.5) {
												if (feature[17] <= 0.0007020177727099508) {
													if (feature[35] <= 3372.5) {
														return 0.796875;
													} else {
														return 0.0;
													}
												} else {
													if (feature[24] <= 3.5) {
														return 1.0;
													} else {
														return 0.08823529411764706;
													}
												}
											} else {
												if (feature[20] <= 0.003449999960139394) {
													if (feature[32] <= -164.0) {
														return 1.0;
													} else {
														return 0.13333333333333333;
													}
												} else {
													if (feature[18] <= 0.0017699036397971213) {
														return 0.25;
													} else {
														return 0.9247311827956989;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[18] <= 0.004960484569892287) {
									if (feature[18] <= 0.0020789277041330934) {
										if (feature[35] <= 7626.0) {
											if (feature[13] <= 45.0) {
												return 1.0;
											} else {
												if (feature[18] <= 0.0016267748433165252) {
													return 1.0;
												} else {
													if (feature[18] <= 0.0020067072473466396) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[34] <= 2.0) {
												return 1.0;
											} else {
												return 0.0;
											}
										}
									} else {
										if (feature[35] <= 9057.0) {
											if (feature[7] <= 0.5) {
												return 1.0;
											} else {
												if (feature[34] <= 3.5) {
													if (feature[9] <= 0.2666666731238365) {
														return 0.0;
													} else {
														return 0.1111111111111111;
													}
												} else {
													if (feature[15] <= 0.049208298325538635) {
														return 0.23076923076923078;
													} else {
														return 0.8333333333333334;
													}
												}
											}
										} else {
											if (feature[18] <= 0.003490182338282466) {
												if (feature[16] <= 0.5) {
													return 1.0;
												} else {
													if (feature[22] <= -1178.0) {
														return 1.0;
													} else {
														return 0.4;
													}
												}
											} else {
												return 0.0;
											}
										}
									}
								} else {
									if (feature[30] <= 12.0) {
										if (feature[35] <= 8739.0) {
											if (feature[15] <= 0.17986726015806198) {
												if (feature[13] <= 56.5) {
													if (feature[15] <= 0.004688871093094349) {
														return 0.7540983606557377;
													} else {
														return 0.5342465753424658;
													}
												} else {
													if (feature[24] <= 4.0) {
														return 0.8717948717948718;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[18] <= 0.009330797474831343) {
													if (feature[1] <= 0.5) {
														return 0.7142857142857143;
													} else {
														return 0.0;
													}
												} else {
													if (feature[22] <= -1253.0) {
														return 0.0;
													} else {
														return 0.9401197604790419;
													}
												}
											}
										} else {
											if (feature[35] <= 8861.5) {
												if (feature[18] <= 0.3138129264116287) {
													if (feature[34] <= 2.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[13] <= 28.5) {
													if (feature[35] <= 9473.5) {
														return 0.3125;
													} else {
														return 0.8333333333333334;
													}
												} else {
													if (feature[15] <= 0.004450443782843649) {
														return 0.6818181818181818;
													} else {
														return 0.9583333333333334;
													}
												}
											}
										}
									} else {
										if (feature[34] <= 3.5) {
											if (feature[10] <= 0.380952388048172) {
												if (feature[6] <= 21.0) {
													return 0.0;
												} else {
													if (feature[17] <= 0.019654261879622936) {
														return 1.0;
													} else {
														return 0.75;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[34] <= 5.5) {
												return 0.0;
											} else {
												if (feature[17] <= 3.4578148188302293e-05) {
													return 0.0;
												} else {
													if (feature[10] <= 0.0714285746216774) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						if (feature[7] <= 0.5) {
							if (feature[15] <= 0.0004507942940108478) {
								if (feature[12] <= 0.02083333395421505) {
									if (feature[28] <= 3.5) {
										return 1.0;
									} else {
										if (feature[18] <= 0.00030008366593392566) {
											if (feature[6] <= 91.0) {
												if (feature[13] <= 38.0) {
													return 1.0;
												} else {
													return 0.5;
												}
											} else {
												if (feature[17] <= 9.461019362788647e-05) {
													if (feature[18] <= 1.7903845218825154e-05) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[34] <= 5.0) {
												return 1.0;
											} else {
												if (feature[14] <= 2.5) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										}
									}
								} else {
									if (feature[13] <= 27.5) {
										if (feature[17] <= 0.0003799645492108539) {
											if (feature[12] <= 0.1180555559694767) {
												return 0.0;
											} else {
												if (feature[36] <= 0.5) {
													if (feature[6] <= 742.0) {
														return 0.8260869565217391;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											return 0.0;
										}
									} else {
										if (feature[30] <= 365.0) {
											if (feature[12] <= 0.18333333730697632) {
												if (feature[18] <= 0.00017227159423782723) {
													return 0.0;
												} else {
													return 1.0;
												}
											} else {
												return 0.0;
											}
										} else {
											return 0.5;
										}
									}
								}
							} else {
								if (feature[34] <= 18.5) {
									if (feature[18] <= 0.01286051981151104) {
										if (feature[18] <= 0.004784142132848501) {
											if (feature[6] <= 586.0) {
												if (feature[24] <= 5.5) {
													if (feature[32] <= 1.5) {
														return 0.5;
													} else {
														return 0.9076923076923077;
													}
												} else {
													if (feature[11] <= 0.47727273404598236) {
														return 0.9130434782608695;
													} else {
														return 0.5;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[12] <= 0.25833334028720856) {
												if (feature[30] <= 290.0) {
													if (feature[24] <= 9.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											} else {
												return 0.0;
											}
										}
									} else {
										if (feature[15] <= 0.933493584394455) {
											if (feature[35] <= 9313.5) {
												if (feature[10] <= 0.4166666716337204) {
													if (feature[15] <= 0.0007788284565322101) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													if (feature[10] <= 0.6875) {
														return 0.625;
													} else {
														return 1.0;
													}
												}
											} else {
												return 0.3333333333333333;
											}
										} else {
											return 0.3333333333333333;
										}
									}
								} else {
									return 0.0;
								}
							}
						} else {
							if (feature[4] <= 0.5) {
								if (feature[24] <= 3.5) {
									if (feature[18] <= 7.265172098414041e-05) {
										if (feature[32] <= 1.5) {
											if (feature[13] <= 36.0) {
												if (feature[11] <= 0.75) {
													if (feature[13] <= 22.0) {
														return 0.8333333333333334;
													} else {
														return 0.2;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[14] <= 4.5) {
													if (feature[13] <= 40.0) {
														return 1.0;
													} else {
														return 0.75;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[22] <= -1078.5) {
												if (feature[17] <= 1.3500742170435842e-05) {
													if (feature[9] <= 0.25) {
														return 0.42857142857142855;
													} else {
														return 0.0;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[22] <= -526.5) {
													if (feature[15] <= 0.00500954216113314) {
														return 0.07535641547861507;
													} else {
														return 1.0;
													}
												} else {
													if (feature[16] <= 0.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									} else {
										if (feature[34] <= 2.5) {
											if (feature[30] <= 17.5) {
												if (feature[11] <= 0.4166666716337204) {
													if (feature[18] <= 0.00013479561312124133) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													if (feature[34] <= 1.5) {
														return 1.0;
													} else {
														return 0.3333333333333333;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[16] <= 0.5) {
												if (feature[18] <= 0.026886352337896824) {
													if (feature[32] <= -781.0) {
														return 1.0;
													} else {
														return 0.16883116883116883;
													}
												} else {
													if (feature[28] <= 2.5) {
														return 0.30952380952380953;
													} else {
														return 0.6330275229357798;
													}
												}
											} else {
												if (feature[32] <= 3.5) {
													if (feature[18] <= 0.058498600497841835) {
														return 0.6024096385542169;
													} else {
														return 0.9166666666666666;
													}
												} else {
													if (feature[12] <= 0.0416666679084301) {
														return 0.6666666666666666;
													} else {
														return 0.15384615384615385;
													}
												}
											}
										}
									}
								} else {
									if (feature[27] <= 1.5) {
										if (feature[30] <= 4.5) {
											if (feature[34] <= 4.5) {
												if (feature[12] <= 0.7333333492279053) {
													if (feature[20] <= 0.056749999028397724) {
														return 0.11658841940532082;
													} else {
														return 1.0;
													}
												} else {
													if (feature[19] <= 0.5) {
														return 0.7419354838709677;
													} else {
														return 0.28;
													}
												}
											} else {
												if (feature[22] <= -526.5) {
													if (feature[18] <= 0.15377240628004074) {
														return 0.04027802530743183;
													} else {
														return 0.145933014354067;
													}
												} else {
													if (feature[23] <= 5.5) {
														return 0.5;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[18] <= 0.004456265829503536) {
												if (feature[23] <= 9.5) {
													if (feature[17] <= 0.9007213115692139) {
														return 0.13660245183887915;
													} else {
														return 1.0;
													}
												} else {
													if (feature[33] <= 10.5) {
														return 1.0;
													} else {
														return 0.08333333333333333;
													}
												}
											} else {
												if (feature[12] <= 0.0416666679084301) {
													if (feature[13] <= 42.5) {
														return 0.8076923076923077;
													} else {
														return 0.3333333333333333;
													}
												} else {
													if (feature[10] <= 0.2083333358168602) {
														return 0.05357142857142857;
													} else {
														return 0.4827586206896552;
													}
												}
											}
										}
									} else {
										if (feature[29] <= 1.0) {
											if (feature[23] <= 8.5) {
												if (feature[15] <= 0.8639566600322723) {
													if (feature[8] <= 0.75) {
														return 0.038461538461538464;
													} else {
														return 0.5;
													}
												} else {
													if (feature[11] <= 0.25) {
														return 1.0;
													} else {
														return 0.14285714285714285;
													}
												}
											} else {
												if (feature[14] <= 3.5) {
													if (feature[12] <= 0.49358974397182465) {
														return 0.3036649214659686;
													} else {
														return 0.6111111111111112;
													}
												} else {
													if (feature[11] <= 0.3034188076853752) {
														return 0.05;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[13] <= 24.5) {
												if (feature[14] <= 1.5) {
													if (feature[1] <= 0.5) {
														return 0.5;
													} else {
														return 1.0;
													}
												} else {
													if (feature[23] <= 10.5) {
														return 0.5;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[24] <= 9.5) {
													if (feature[13] <= 51.5) {
														return 0.25;
													} else {
														return 1.0;
													}
												} else {
													if (feature[12] <= 0.5227272808551788) {
														return 0.7906976744186046;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[15] <= 0.2769048660993576) {
									if (feature[16] <= 0.5) {
										if (feature[30] <= 45.5) {
											if (feature[14] <= 0.5) {
												if (feature[34] <= 8.0) {
													return 0.0;
												} else {
													return 1.0;
												}
											} else {
												if (feature[13] <= 32.0) {
													if (feature[1] <= 0.5) {
														return 0.0;
													} else {
														return 0.17142857142857143;
													}
												} else {
													if (feature[35] <= 3702.0) {
														return 0.7;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											return 1.0;
										}
									} else {
										if (feature[5] <= 0.5) {
											if (feature[35] <= 9372.0) {
												if (feature[30] <= 9.0) {
													if (feature[34] <= 19.5) {
														return 0.7857142857142857;
													} else {
														return 0.0;
													}
												} else {
													if (feature[22] <= -1078.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											return 1.0;
										}
									}
								} else {
									if (feature[12] <= 0.5833333432674408) {
										if (feature[13] <= 43.5) {
											return 1.0;
										} else {
											if (feature[12] <= 0.0972222238779068) {
												return 1.0;
											} else {
												if (feature[27] <= 1.5) {
													if (feature[18] <= 0.8334751725196838) {
														return 0.125;
													} else {
														return 0.5;
													}
												} else {
													return 1.0;
												}
											}
										}
									} else {
										return 0.0;
									}
								}
							}
						}
					}
				}
			}
		} else {
			if (feature[22] <= -1142.5) {
				if (feature[38] <= 0.5) {
					if (feature[33] <= 8.5) {
						if (feature[32] <= 1.5) {
							if (feature[24] <= 1.5) {
								if (feature[18] <= 0.003280483651906252) {
									if (feature[1] <= 0.5) {
										if (feature[15] <= 0.001517619180958718) {
											if (feature[30] <= 0.5) {
												if (feature[35] <= 9989.5) {
													if (feature[10] <= 0.12916667014360428) {
														return 0.2657094333796511;
													} else {
														return 0.44299674267100975;
													}
												} else {
													if (feature[34] <= 1.5) {
														return 0.6537013801756587;
													} else {
														return 0.37523452157598497;
													}
												}
											} else {
												if (feature[25] <= 0.75) {
													if (feature[19] <= 0.5) {
														return 0.14285714285714285;
													} else {
														return 0.300763358778626;
													}
												} else {
													if (feature[35] <= 9974.5) {
														return 0.08457439540920891;
													} else {
														return 0.2547406082289803;
													}
												}
											}
										} else {
											if (feature[22] <= -1152.5) {
												if (feature[6] <= 4.5) {
													if (feature[6] <= 0.0) {
														return 0.0;
													} else {
														return 0.6956521739130435;
													}
												} else {
													if (feature[35] <= 9574.0) {
														return 0.75;
													} else {
														return 0.12578616352201258;
													}
												}
											} else {
												if (feature[17] <= 0.015597446355968714) {
													if (feature[18] <= 0.00013643661804962903) {
														return 0.7463235294117647;
													} else {
														return 0.5062836624775583;
													}
												} else {
													if (feature[15] <= 0.12591072544455528) {
														return 0.7368421052631579;
													} else {
														return 0.9512195121951219;
													}
												}
											}
										}
									} else {
										if (feature[35] <= 9997.5) {
											if (feature[31] <= 1.0) {
												if (feature[15] <= 0.0028024546336382627) {
													if (feature[33] <= 3.5) {
														return 0.7967741935483871;
													} else {
														return 0.45447976878612717;
													}
												} else {
													if (feature[3] <= 0.5) {
														return 0.7923875432525952;
													} else {
														return 0.18181818181818182;
													}
												}
											} else {
												if (feature[13] <= 31.0) {
													if (feature[35] <= 9626.0) {
														return 0.6666666666666666;
													} else {
														return 0.0851063829787234;
													}
												} else {
													if (feature[14] <= 2.5) {
														return 0.5;
													} else {
														return 0.1111111111111111;
													}
												}
											}
										} else {
											if (feature[9] <= 0.45000000298023224) {
												if (feature[17] <= 9.697909990791231e-05) {
													if (feature[7] <= 0.5) {
														return 0.5384615384615384;
													} else {
														return 0.8812260536398467;
													}
												} else {
													if (feature[30] <= 175.0) {
														return 0.6827956989247311;
													} else {
														return 0.15384615384615385;
													}
												}
											} else {
												if (feature[34] <= 2.5) {
													if (feature[33] <= 7.0) {
														return 0.64;
													} else {
														return 0.0;
													}
												} else {
													if (feature[15] <= 0.34560493379831314) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									}
								} else {
									if (feature[13] <= 6.5) {
										if (feature[17] <= 0.0002882760454667732) {
											if (feature[33] <= 6.5) {
												if (feature[35] <= 9973.5) {
													if (feature[15] <= 0.10821421071887016) {
														return 0.40923076923076923;
													} else {
														return 0.8181818181818182;
													}
												} else {
													if (feature[18] <= 0.14539041370153427) {
														return 0.6681614349775785;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[13] <= 4.5) {
													if (feature[37] <= 0.5) {
														return 0.5106382978723404;
													} else {
														return 0.8461538461538461;
													}
												} else {
													if (feature[17] <= 6.080537241359707e-05) {
														return 0.11029411764705882;
													} else {
														return 0.4024390243902439;
													}
												}
											}
										} else {
											if (feature[15] <= 0.0023860568180680275) {
												if (feature[35] <= 9988.5) {
													if (feature[17] <= 0.0017827351111918688) {
														return 0.3540983606557377;
													} else {
														return 0.5461538461538461;
													}
												} else {
													if (feature[18] <= 0.04040117189288139) {
														return 0.5214285714285715;
													} else {
														return 0.781021897810219;
													}
												}
											} else {
												if (feature[35] <= 9973.5) {
													if (feature[18] <= 0.12994642555713654) {
														return 0.5178571428571429;
													} else {
														return 0.6977611940298507;
													}
												} else {
													if (feature[13] <= 3.5) {
														return 0.96;
													} else {
														return 0.7519025875190258;
													}
												}
											}
										}
									} else {
										if (feature[13] <= 15.5) {
											if (feature[14] <= 1.5) {
												if (feature[18] <= 0.16653188318014145) {
													if (feature[35] <= 9977.5) {
														return 0.7521739130434782;
													} else {
														return 0.9620853080568721;
													}
												} else {
													if (feature[21] <= -576.0) {
														return 0.0;
													} else {
														return 0.9898568019093079;
													}
												}
											} else {
												if (feature[33] <= 7.5) {
													if (feature[35] <= 9966.5) {
														return 0.759941089837997;
													} else {
														return 0.8831908831908832;
													}
												} else {
													if (feature[35] <= 9981.5) {
														return 0.075;
													} else {
														return 0.8421052631578947;
													}
												}
											}
										} else {
											if (feature[18] <= 0.20146600157022476) {
												if (feature[34] <= 6.5) {
													if (feature[18] <= 0.007402466144412756) {
														return 0.532608695652174;
													} else {
														return 0.7239450940518556;
													}
												} else {
													if (feature[35] <= 9878.5) {
														return 0.038461538461538464;
													} else {
														return 0.44642857142857145;
													}
												}
											} else {
												if (feature[30] <= 78.0) {
													if (feature[30] <= 0.5) {
														return 0.9502212389380531;
													} else {
														return 0.8534201954397395;
													}
												} else {
													if (feature[15] <= 0.633110761642456) {
														return 0.18181818181818182;
													} else {
														return 1.0;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[26] <= 0.5833333432674408) {
									if (feature[35] <= 9966.0) {
										if (feature[22] <= -1151.5) {
											if (feature[15] <= 4.5531119212682825e-06) {
												if (feature[11] <= 0.7708333432674408) {
													if (feature[22] <= -1153.5) {
														return 1.0;
													} else {
														return 0.2033898305084746;
													}
												} else {
													if (feature[29] <= 2.5) {
														return 0.75;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[6] <= -13.5) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										} else {
											return 1.0;
										}
									} else {
										if (feature[20] <= 0.05649999901652336) {
											if (feature[22] <= -1152.5) {
												if (feature[13] <= 11.5) {
													return 0.0;
												} else {
													if (feature[31] <= 1.5) {
														return 0.9583333333333334;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[30] <= 355.0) {
													if (feature[13] <= 29.5) {
														return 0.6;
													} else {
														return 0.33613445378151263;
													}
												} else {
													if (feature[6] <= -5.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[35] <= 9991.5) {
												if (feature[14] <= 0.5) {
													return 0.0;
												} else {
													if (feature[23] <= 2.5) {
														return 1.0;
													} else {
														return 0.8;
													}
												}
											} else {
												if (feature[17] <= 7.249834743561223e-05) {
													return 1.0;
												} else {
													if (feature[17] <= 8.173959940904751e-05) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									}
								} else {
									if (feature[15] <= 0.0012926766066811979) {
										if (feature[22] <= -1152.5) {
											if (feature[10] <= 0.32380953431129456) {
												if (feature[24] <= 5.5) {
													if (feature[13] <= 49.5) {
														return 0.8895522388059701;
													} else {
														return 0.9745762711864406;
													}
												} else {
													if (feature[22] <= -1252.5) {
														return 0.6;
													} else {
														return 0.9745762711864406;
													}
												}
											} else {
												if (feature[12] <= 0.642857164144516) {
													if (feature[12] <= 0.015625) {
														return 0.2;
													} else {
														return 0.9024390243902439;
													}
												} else {
													if (feature[10] <= 0.38333332538604736) {
														return 0.0;
													} else {
														return 0.8333333333333334;
													}
												}
											}
										} else {
											if (feature[33] <= 5.5) {
												if (feature[6] <= 0.5) {
													if (feature[10] <= 0.8333333432674408) {
														return 0.6057692307692307;
													} else {
														return 0.0;
													}
												} else {
													if (feature[17] <= 0.00032200779241975397) {
														return 0.8476750400855158;
													} else {
														return 0.626984126984127;
													}
												}
											} else {
												if (feature[24] <= 2.5) {
													if (feature[6] <= -0.5) {
														return 0.20454545454545456;
													} else {
														return 0.6283292978208233;
													}
												} else {
													if (feature[20] <= 0.38964998722076416) {
														return 0.8191780821917808;
													} else {
														return 0.5142857142857142;
													}
												}
											}
										}
									} else {
										if (feature[30] <= 0.5) {
											if (feature[17] <= 2.2658758098259568e-05) {
												if (feature[15] <= 0.011586233973503113) {
													return 0.0;
												} else {
													if (feature[23] <= 2.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[17] <= 0.00024897680850699544) {
													if (feature[18] <= 0.0035562115954235196) {
														return 1.0;
													} else {
														return 0.8305084745762712;
													}
												} else {
													if (feature[15] <= 0.9385185241699219) {
														return 0.9800918836140888;
													} else {
														return 0.6;
													}
												}
											}
										} else {
											if (feature[22] <= -1201.5) {
												if (feature[27] <= 1.5) {
													return 0.0;
												} else {
													if (feature[17] <= 0.00010822198237292469) {
														return 0.0;
													} else {
														return 0.8571428571428571;
													}
												}
											} else {
												if (feature[10] <= 0.75) {
													if (feature[33] <= 2.5) {
														return 1.0;
													} else {
														return 0.8768328445747801;
													}
												} else {
													if (feature[37] <= 0.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[32] <= 2.5) {
								if (feature[30] <= 0.5) {
									if (feature[16] <= 0.5) {
										if (feature[15] <= 0.0014535911031998694) {
											if (feature[24] <= 1.5) {
												if (feature[15] <= 0.0004090133443241939) {
													if (feature[17] <= 6.359872713801451e-05) {
														return 0.07692307692307693;
													} else {
														return 0.3780487804878049;
													}
												} else {
													if (feature[33] <= 5.5) {
														return 0.7735849056603774;
													} else {
														return 0.2;
													}
												}
											} else {
												if (feature[14] <= 0.5) {
													if (feature[13] <= 4.5) {
														return 0.8679245283018868;
													} else {
														return 0.20388349514563106;
													}
												} else {
													if (feature[15] <= 0.00010428927998873405) {
														return 0.7438423645320197;
													} else {
														return 0.8743052586575459;
													}
												}
											}
										} else {
											if (feature[24] <= 1.5) {
												if (feature[17] <= 0.0004902225773548707) {
													if (feature[34] <= 1.5) {
														return 0.0;
													} else {
														return 0.696969696969697;
													}
												} else {
													if (feature[26] <= 0.75) {
														return 0.0;
													} else {
														return 0.8675213675213675;
													}
												}
											} else {
												if (feature[33] <= 7.5) {
													if (feature[17] <= 0.00015325751155614853) {
														return 0.8268398268398268;
													} else {
														return 0.9444660194174758;
													}
												} else {
													if (feature[13] <= 21.5) {
														return 0.9968152866242038;
													} else {
														return 0.8628571428571429;
													}
												}
											}
										}
									} else {
										if (feature[35] <= 9959.5) {
											if (feature[14] <= 9.5) {
												if (feature[28] <= 0.5) {
													if (feature[11] <= 0.18333333730697632) {
														return 0.8656126482213439;
													} else {
														return 0.6952104499274311;
													}
												} else {
													if (feature[3] <= 0.5) {
														return 0.5791764312018748;
													} else {
														return 0.9489795918367347;
													}
												}
											} else {
												if (feature[33] <= 4.0) {
													if (feature[3] <= 0.5) {
														return 0.5;
													} else {
														return 1.0;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[18] <= 0.0001262667283299379) {
												if (feature[10] <= 0.022546419873833656) {
													if (feature[34] <= 2.5) {
														return 0.8560218355510065;
													} else {
														return 0.6977611940298507;
													}
												} else {
													if (feature[35] <= 9972.5) {
														return 0.3617021276595745;
													} else {
														return 0.7072538860103627;
													}
												}
											} else {
												if (feature[24] <= 1.5) {
													if (feature[14] <= 1.5) {
														return 1.0;
													} else {
														return 0.2857142857142857;
													}
												} else {
													if (feature[18] <= 0.30026328563690186) {
														return 0.9064124783362218;
													} else {
														return 0.98989898989899;
													}
												}
											}
										}
									}
								} else {
									if (feature[35] <= 9992.5) {
										if (feature[6] <= 15.5) {
											if (feature[21] <= -1152.5) {
												if (feature[30] <= 540.0) {
													if (feature[13] <= 11.0) {
														return 0.3333333333333333;
													} else {
														return 0.9842209072978304;
													}
												} else {
													if (feature[30] <= 575.0) {
														return 0.16666666666666666;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[26] <= 0.5833333432674408) {
													if (feature[6] <= -2.5) {
														return 0.05016722408026756;
													} else {
														return 0.47613065326633164;
													}
												} else {
													if (feature[6] <= -1.5) {
														return 0.25651720542231493;
													} else {
														return 0.7289690561343493;
													}
												}
											}
										} else {
											if (feature[33] <= 5.5) {
												if (feature[25] <= 0.75) {
													if (feature[22] <= -1152.5) {
														return 1.0;
													} else {
														return 0.20342612419700215;
													}
												} else {
													if (feature[22] <= -1152.5) {
														return 0.9124537607891492;
													} else {
														return 0.579840124780659;
													}
												}
											} else {
												if (feature[20] <= 0.4461499862372875) {
													if (feature[18] <= 0.0013052687863819301) {
														return 0.18859208676441053;
													} else {
														return 0.5763239875389408;
													}
												} else {
													if (feature[9] <= 0.0625) {
														return 0.6383855024711697;
													} else {
														return 0.26595744680851063;
													}
												}
											}
										}
									} else {
										if (feature[20] <= 0.00765000012688688) {
											if (feature[28] <= 1.5) {
												if (feature[26] <= 0.75) {
													if (feature[35] <= 9995.5) {
														return 0.3859060402684564;
													} else {
														return 0.6190476190476191;
													}
												} else {
													if (feature[6] <= 0.5) {
														return 0.4825;
													} else {
														return 0.7957507082152975;
													}
												}
											} else {
												if (feature[33] <= 5.5) {
													if (feature[3] <= 0.5) {
														return 0.7052117263843648;
													} else {
														return 0.9680511182108626;
													}
												} else {
													if (feature[15] <= 0.002275551436468959) {
														return 0.24295010845986983;
													} else {
														return 0.7744360902255639;
													}
												}
											}
										} else {
											if (feature[10] <= 0.040833333507180214) {
												if (feature[36] <= 0.5) {
													if (feature[13] <= 15.5) {
														return 0.9708090075062552;
													} else {
														return 0.8989169675090253;
													}
												} else {
													if (feature[17] <= 0.0008485265716444701) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[25] <= 0.75) {
													if (feature[15] <= 9.261939885618631e-05) {
														return 0.7045454545454546;
													} else {
														return 0.17391304347826086;
													}
												} else {
													if (feature[13] <= 43.0) {
														return 0.71875;
													} else {
														return 0.9767441860465116;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[6] <= 0.5) {
									if (feature[13] <= 17.5) {
										if (feature[6] <= -20.5) {
											if (feature[35] <= 9998.0) {
												if (feature[13] <= 9.5) {
													if (feature[13] <= 8.5) {
														return 0.15;
													} else {
														return 0.5151515151515151;
													}
												} else {
													return 0.0;
												}
											} else {
												return 1.0;
											}
										} else {
											if (feature[14] <= 0.5) {
												if (feature[30] <= 130.0) {
													if (feature[34] <= 4.5) {
														return 0.7142857142857143;
													} else {
														return 0.1875;
													}
												} else {
													if (feature[33] <= 5.5) {
														return 0.16666666666666666;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[12] <= 0.261904776096344) {
													if (feature[13] <= 11.5) {
														return 0.8463949843260188;
													} else {
														return 0.608058608058608;
													}
												} else {
													if (feature[18] <= 0.00012910990335512906) {
														return 0.3225806451612903;
													} else {
														return 0.75;
													}
												}
											}
										}
									} else {
										if (feature[6] <= -1.5) {
											if (feature[18] <= 0.0012199955817777663) {
												if (feature[14] <= 7.5) {
													if (feature[33] <= 6.5) {
														return 0.18137254901960784;
													} else {
														return 0.011560693641618497;
													}
												} else {
													if (feature[30] <= 270.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[15] <= 0.24985414743423462) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[33] <= 3.5) {
												return 1.0;
											} else {
												if (feature[11] <= 0.1339285746216774) {
													if (feature[24] <= 3.5) {
														return 0.46511627906976744;
													} else {
														return 0.9375;
													}
												} else {
													if (feature[8] <= 0.75) {
														return 0.125;
													} else {
														return 0.4393939393939394;
													}
												}
											}
										}
									}
								} else {
									if (feature[7] <= 0.5) {
										if (feature[26] <= 0.8333333432674408) {
											if (feature[9] <= 0.9375) {
												if (feature[35] <= 9997.5) {
													if (feature[14] <= 2.5) {
														return 0.5526838966202783;
													} else {
														return 0.37142857142857144;
													}
												} else {
													if (feature[6] <= 1.5) {
														return 0.9824561403508771;
													} else {
														return 0.6614906832298136;
													}
												}
											} else {
												if (feature[12] <= 0.6527777910232544) {
													if (feature[21] <= 0.5) {
														return 0.8134715025906736;
													} else {
														return 0.3333333333333333;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[21] <= -1152.5) {
												if (feature[17] <= 0.0005879321251995862) {
													if (feature[12] <= 0.4464285671710968) {
														return 0.9936102236421726;
													} else {
														return 0.926829268292683;
													}
												} else {
													if (feature[34] <= 5.5) {
														return 0.9333333333333333;
													} else {
														return 0.42857142857142855;
													}
												}
											} else {
												if (feature[14] <= 3.5) {
													if (feature[9] <= 0.2678571492433548) {
														return 0.8571428571428571;
													} else {
														return 0.7686904164576016;
													}
												} else {
													if (feature[17] <= 0.0003697570791700855) {
														return 0.6895512391158741;
													} else {
														return 0.8915094339622641;
													}
												}
											}
										}
									} else {
										if (feature[37] <= 0.5) {
											if (feature[36] <= 0.5) {
												if (feature[18] <= 7.3662108661665116e-06) {
													if (feature[33] <= 4.5) {
														return 0.9109017496635262;
													} else {
														return 0.7445910290237467;
													}
												} else {
													if (feature[25] <= 0.75) {
														return 0.7431693989071039;
													} else {
														return 0.9377013963480129;
													}
												}
											} else {
												if (feature[26] <= 0.25) {
													if (feature[24] <= 8.0) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													if (feature[12] <= 0.1339285746216774) {
														return 0.6932153392330384;
													} else {
														return 0.10126582278481013;
													}
												}
											}
										} else {
											if (feature[13] <= 15.5) {
												if (feature[20] <= 0.4461499862372875) {
													if (feature[1] <= 0.5) {
														return 0.7046035805626598;
													} else {
														return 0.8676470588235294;
													}
												} else {
													if (feature[35] <= 9711.0) {
														return 0.7014925373134329;
													} else {
														return 0.9329677026203534;
													}
												}
											} else {
												if (feature[33] <= 6.5) {
													if (feature[35] <= 9994.5) {
														return 0.5780141843971631;
													} else {
														return 0.8396793587174348;
													}
												} else {
													if (feature[8] <= 0.1666666716337204) {
														return 0.8827629911280102;
													} else {
														return 0.6082474226804123;
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						if (feature[25] <= 0.9285714328289032) {
							if (feature[35] <= 9995.5) {
								if (feature[6] <= 23.5) {
									if (feature[6] <= 0.5) {
										if (feature[13] <= 17.5) {
											if (feature[11] <= 0.057189542800188065) {
												if (feature[35] <= 9975.5) {
													if (feature[6] <= -7.5) {
														return 0.0;
													} else {
														return 0.17777777777777778;
													}
												} else {
													if (feature[6] <= -2.5) {
														return 0.0;
													} else {
														return 0.6190476190476191;
													}
												}
											} else {
												if (feature[6] <= -5.5) {
													if (feature[6] <= -161.5) {
														return 0.6;
													} else {
														return 0.09505703422053231;
													}
												} else {
													if (feature[12] <= 0.15833333879709244) {
														return 0.23255813953488372;
													} else {
														return 0.5046728971962616;
													}
												}
											}
										} else {
											if (feature[32] <= -3485.5) {
												return 1.0;
											} else {
												if (feature[1] <= 0.5) {
													if (feature[18] <= 2.512900573492516e-05) {
														return 0.03394762366634336;
													} else {
														return 0.17045454545454544;
													}
												} else {
													if (feature[35] <= 9901.5) {
														return 0.0;
													} else {
														return 0.75;
													}
												}
											}
										}
									} else {
										if (feature[6] <= 4.5) {
											if (feature[21] <= -1202.5) {
												if (feature[12] <= 0.40079365670681) {
													return 1.0;
												} else {
													return 0.25;
												}
											} else {
												if (feature[23] <= 3.5) {
													if (feature[24] <= 1.5) {
														return 0.375;
													} else {
														return 0.6538663861125723;
													}
												} else {
													if (feature[15] <= 2.946974018414039e-05) {
														return 0.22988505747126436;
													} else {
														return 0.6666666666666666;
													}
												}
											}
										} else {
											if (feature[21] <= -1153.5) {
												if (feature[17] <= 0.0008453479094896466) {
													if (feature[1] <= 0.5) {
														return 0.9880952380952381;
													} else {
														return 0.7777777777777778;
													}
												} else {
													if (feature[33] <= 16.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[15] <= 0.02623831480741501) {
													if (feature[11] <= 0.97826087474823) {
														return 0.3328995314940135;
													} else {
														return 0.6130030959752322;
													}
												} else {
													if (feature[35] <= 9993.5) {
														return 0.6597222222222222;
													} else {
														return 0.3;
													}
												}
											}
										}
									}
								} else {
									if (feature[18] <= 0.008594054263085127) {
										if (feature[15] <= 0.10866499319672585) {
											if (feature[8] <= 0.4365079402923584) {
												if (feature[35] <= 9969.5) {
													if (feature[32] <= 1.5) {
														return 0.07533261416756562;
													} else {
														return 0.14132239476511377;
													}
												} else {
													if (feature[29] <= 1.0) {
														return 0.19812206572769953;
													} else {
														return 0.32224334600760457;
													}
												}
											} else {
												if (feature[9] <= 0.6858552694320679) {
													if (feature[12] <= 0.3166666775941849) {
														return 0.15690376569037656;
													} else {
														return 0.5490196078431373;
													}
												} else {
													if (feature[30] <= 0.5) {
														return 0.7243589743589743;
													} else {
														return 0.48405253283302063;
													}
												}
											}
										} else {
											if (feature[33] <= 25.5) {
												if (feature[18] <= 0.0037715851794928312) {
													if (feature[30] <= 145.0) {
														return 0.6764705882352942;
													} else {
														return 0.8707482993197279;
													}
												} else {
													if (feature[18] <= 0.00679241307079792) {
														return 0.1;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[2] <= 0.5) {
													if (feature[28] <= 0.5) {
														return 1.0;
													} else {
														return 0.022222222222222223;
													}
												} else {
													return 1.0;
												}
											}
										}
									} else {
										if (feature[9] <= 0.6937499940395355) {
											if (feature[15] <= 0.12562981992959976) {
												if (feature[33] <= 27.5) {
													if (feature[30] <= 445.0) {
														return 0.3872255489021956;
													} else {
														return 0.7941176470588235;
													}
												} else {
													if (feature[18] <= 0.011877526994794607) {
														return 1.0;
													} else {
														return 0.03125;
													}
												}
											} else {
												if (feature[33] <= 20.5) {
													if (feature[12] <= 0.16025641560554504) {
														return 0.5981012658227848;
													} else {
														return 0.7972972972972973;
													}
												} else {
													if (feature[17] <= 0.09902184829115868) {
														return 0.2702702702702703;
													} else {
														return 0.7777777777777778;
													}
												}
											}
										} else {
											if (feature[39] <= 0.5) {
												if (feature[30] <= 205.0) {
													if (feature[21] <= -1202.5) {
														return 0.0;
													} else {
														return 0.9278350515463918;
													}
												} else {
													if (feature[15] <= 0.20400045812129974) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[13] <= 57.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									}
								}
							} else {
								if (feature[23] <= 3.75) {
									if (feature[6] <= 0.5) {
										if (feature[13] <= 15.5) {
											if (feature[33] <= 13.5) {
												if (feature[28] <= 0.5) {
													if (feature[9] <= 0.0416666679084301) {
														return 0.5736434108527132;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[13] <= 9.5) {
													return 0.0;
												} else {
													if (feature[11] <= 0.5266106724739075) {
														return 0.16129032258064516;
													} else {
														return 0.625;
													}
												}
											}
										} else {
											if (feature[18] <= 0.0011076355003751814) {
												if (feature[6] <= -220.0) {
													return 1.0;
												} else {
													if (feature[10] <= 0.4677083343267441) {
														return 0.11067193675889328;
													} else {
														return 0.33962264150943394;
													}
												}
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[6] <= 3.5) {
											if (feature[28] <= 0.5) {
												if (feature[14] <= 2.5) {
													if (feature[15] <= 0.0007756132690701634) {
														return 0.8253094910591472;
													} else {
														return 0.0;
													}
												} else {
													if (feature[11] <= 0.7888889014720917) {
														return 0.6319875776397516;
													} else {
														return 0.9204545454545454;
													}
												}
											} else {
												if (feature[30] <= 150.0) {
													if (feature[13] <= 25.0) {
														return 0.9;
													} else {
														return 0.125;
													}
												} else {
													if (feature[11] <= 0.7636363804340363) {
														return 0.3088235294117647;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[21] <= -1153.5) {
												if (feature[30] <= 165.0) {
													if (feature[6] <= 32.0) {
														return 0.9318181818181818;
													} else {
														return 0.4583333333333333;
													}
												} else {
													if (feature[21] <= -1202.5) {
														return 0.9880952380952381;
													} else {
														return 0.75;
													}
												}
											} else {
												if (feature[2] <= 0.5) {
													if (feature[37] <= 0.5) {
														return 0.532524639878696;
													} else {
														return 0.40978348035284684;
													}
												} else {
													if (feature[17] <= 0.00017124115402111784) {
														return 0.6701570680628273;
													} else {
														return 0.8756756756756757;
													}
												}
											}
										}
									}
								} else {
									if (feature[33] <= 53.5) {
										if (feature[18] <= 0.029511833563447) {
											if (feature[13] <= 102.5) {
												if (feature[17] <= 0.00180113036185503) {
													if (feature[18] <= 6.791334271838423e-06) {
														return 0.3401869158878505;
													} else {
														return 0.46319018404907975;
													}
												} else {
													if (feature[14] <= 5.5) {
														return 0.125;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[22] <= -1153.5) {
													if (feature[23] <= 7.5) {
														return 0.3076923076923077;
													} else {
														return 1.0;
													}
												} else {
													if (feature[2] <= 0.5) {
														return 1.0;
													} else {
														return 0.5;
													}
												}
											}
										} else {
											if (feature[32] <= 7.5) {
												if (feature[20] <= 0.0008500000112690032) {
													if (feature[9] <= 0.1180555559694767) {
														return 0.5428571428571428;
													} else {
														return 0.9333333333333333;
													}
												} else {
													if (feature[34] <= 1.5) {
														return 0.3333333333333333;
													} else {
														return 0.9393939393939394;
													}
												}
											} else {
												return 0.0;
											}
										}
									} else {
										if (feature[11] <= 0.04385964944958687) {
											return 0.0;
										} else {
											return 1.0;
										}
									}
								}
							}
						} else {
							if (feature[35] <= 9966.5) {
								if (feature[15] <= 0.0017864233232103288) {
									if (feature[22] <= -1153.5) {
										if (feature[30] <= 6.5) {
											if (feature[24] <= 7.5) {
												if (feature[13] <= 14.5) {
													if (feature[18] <= 3.585771764846868e-06) {
														return 0.4666666666666667;
													} else {
														return 0.07142857142857142;
													}
												} else {
													if (feature[20] <= 0.003449999960139394) {
														return 0.25555555555555554;
													} else {
														return 0.7602040816326531;
													}
												}
											} else {
												if (feature[27] <= 6.5) {
													if (feature[18] <= 4.001269735454116e-05) {
														return 0.9012345679012346;
													} else {
														return 0.723404255319149;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[34] <= 20.5) {
												if (feature[6] <= 5095.5) {
													if (feature[24] <= 3.5) {
														return 0.4;
													} else {
														return 0.9494949494949495;
													}
												} else {
													if (feature[15] <= 1.4472353541350458e-05) {
														return 0.7377049180327869;
													} else {
														return 0.95;
													}
												}
											} else {
												return 0.0;
											}
										}
									} else {
										if (feature[6] <= 23.5) {
											if (feature[32] <= 1.5) {
												if (feature[34] <= 1.5) {
													if (feature[6] <= -8.5) {
														return 0.0;
													} else {
														return 0.576271186440678;
													}
												} else {
													if (feature[33] <= 13.5) {
														return 0.05454545454545454;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[6] <= 0.5) {
													if (feature[13] <= 11.0) {
														return 0.5869565217391305;
													} else {
														return 0.13076923076923078;
													}
												} else {
													if (feature[6] <= 6.5) {
														return 0.7881773399014779;
													} else {
														return 0.5335968379446641;
													}
												}
											}
										} else {
											if (feature[24] <= 1.5) {
												if (feature[13] <= 17.5) {
													if (feature[14] <= 0.5) {
														return 0.2887323943661972;
													} else {
														return 0.07918968692449356;
													}
												} else {
													if (feature[14] <= 1.5) {
														return 0.6774193548387096;
													} else {
														return 0.2132701421800948;
													}
												}
											} else {
												if (feature[37] <= 0.5) {
													if (feature[28] <= 2.5) {
														return 0.37814207650273224;
													} else {
														return 0.7155688622754491;
													}
												} else {
													if (feature[1] <= 0.5) {
														return 0.1925207756232687;
													} else {
														return 0.46938775510204084;
													}
												}
											}
										}
									}
								} else {
									if (feature[24] <= 1.5) {
										if (feature[15] <= 0.20383675396442413) {
											if (feature[17] <= 0.00012933413381688297) {
												if (feature[8] <= 0.75) {
													if (feature[12] <= 0.24074074625968933) {
														return 0.02631578947368421;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[35] <= 9954.0) {
													if (feature[10] <= 0.09401709586381912) {
														return 0.475;
													} else {
														return 0.8571428571428571;
													}
												} else {
													if (feature[15] <= 0.13094738498330116) {
														return 0.0;
													} else {
														return 0.3333333333333333;
													}
												}
											}
										} else {
											if (feature[35] <= 9796.5) {
												return 1.0;
											} else {
												if (feature[15] <= 0.24423760920763016) {
													return 0.0;
												} else {
													if (feature[15] <= 0.5289317071437836) {
														return 0.8571428571428571;
													} else {
														return 0.3333333333333333;
													}
												}
											}
										}
									} else {
										if (feature[30] <= 0.5) {
											if (feature[35] <= 9882.0) {
												if (feature[33] <= 10.5) {
													if (feature[17] <= 0.003718564403243363) {
														return 0.9897959183673469;
													} else {
														return 0.8;
													}
												} else {
													if (feature[13] <= 39.5) {
														return 0.25;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[9] <= 0.19090909510850906) {
													if (feature[23] <= 2.5) {
														return 0.625;
													} else {
														return 0.9166666666666666;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[18] <= 0.20277466624975204) {
												if (feature[20] <= 9.999999747378752e-05) {
													if (feature[6] <= 158.5) {
														return 0.8028169014084507;
													} else {
														return 0.4267515923566879;
													}
												} else {
													if (feature[20] <= 0.40799998678267) {
														return 0.98;
													} else {
														return 0.5980392156862745;
													}
												}
											} else {
												if (feature[23] <= 4.5) {
													return 1.0;
												} else {
													if (feature[34] <= 4.5) {
														return 0.8846153846153846;
													} else {
														return 0.6296296296296297;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[35] <= 9996.5) {
									if (feature[23] <= 1.5) {
										if (feature[6] <= 10.5) {
											if (feature[6] <= -1.5) {
												if (feature[17] <= 6.684652544208802e-05) {
													if (feature[13] <= 9.5) {
														return 0.6923076923076923;
													} else {
														return 0.17391304347826086;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[32] <= 1.5) {
													if (feature[13] <= 21.5) {
														return 0.20833333333333334;
													} else {
														return 0.8;
													}
												} else {
													if (feature[6] <= 2.5) {
														return 0.9121621621621622;
													} else {
														return 0.6825396825396826;
													}
												}
											}
										} else {
											if (feature[13] <= 21.5) {
												if (feature[17] <= 0.00021614539582515135) {
													if (feature[14] <= 0.5) {
														return 0.4925373134328358;
													} else {
														return 0.18491484184914841;
													}
												} else {
													if (feature[13] <= 4.0) {
														return 0.0;
													} else {
														return 0.4912891986062718;
													}
												}
											} else {
												if (feature[5] <= 0.5) {
													if (feature[35] <= 9969.0) {
														return 0.0;
													} else {
														return 0.7815533980582524;
													}
												} else {
													if (feature[21] <= -576.5) {
														return 0.9230769230769231;
													} else {
														return 0.3073170731707317;
													}
												}
											}
										}
									} else {
										if (feature[28] <= 4.5) {
											if (feature[30] <= 0.5) {
												if (feature[15] <= 0.00026344186335336417) {
													if (feature[23] <= 2.5) {
														return 0.5642857142857143;
													} else {
														return 0.7647058823529411;
													}
												} else {
													if (feature[24] <= 2.5) {
														return 0.8444444444444444;
													} else {
														return 0.9692307692307692;
													}
												}
											} else {
												if (feature[6] <= 70.0) {
													if (feature[14] <= 2.5) {
														return 0.8288043478260869;
													} else {
														return 0.658008658008658;
													}
												} else {
													if (feature[18] <= 0.0002767053811112419) {
														return 0.4270833333333333;
													} else {
														return 0.6830985915492958;
													}
												}
											}
										} else {
											if (feature[30] <= 14.5) {
												if (feature[22] <= -1153.5) {
													if (feature[20] <= 0.008550000144168735) {
														return 0.3760330578512397;
													} else {
														return 0.9428571428571428;
													}
												} else {
													if (feature[28] <= 23.0) {
														return 0.34987593052109184;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[28] <= 5.5) {
													if (feature[15] <= 4.140786768402904e-05) {
														return 1.0;
													} else {
														return 0.2727272727272727;
													}
												} else {
													if (feature[12] <= 0.6833333373069763) {
														return 0.912621359223301;
													} else {
														return 0.3333333333333333;
													}
												}
											}
										}
									}
								} else {
									if (feature[27] <= 1.5) {
										if (feature[24] <= 1.5) {
											if (feature[15] <= 0.007435853127390146) {
												if (feature[6] <= 7.0) {
													if (feature[18] <= 0.1395554532209644) {
														return 0.08695652173913043;
													} else {
														return 1.0;
													}
												} else {
													if (feature[33] <= 9.5) {
														return 0.44565217391304346;
													} else {
														return 0.7078651685393258;
													}
												}
											} else {
												if (feature[17] <= 0.007491582538932562) {
													if (feature[12] <= 0.43703703582286835) {
														return 0.8648648648648649;
													} else {
														return 0.0;
													}
												} else {
													if (feature[15] <= 0.3509797900915146) {
														return 0.4;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[15] <= 0.0007318703283090144) {
												if (feature[6] <= -2.5) {
													if (feature[16] <= 0.5) {
														return 0.6470588235294118;
													} else {
														return 0.2222222222222222;
													}
												} else {
													if (feature[35] <= 9999.5) {
														return 0.6902173913043478;
													} else {
														return 0.8345864661654135;
													}
												}
											} else {
												if (feature[6] <= 25.5) {
													if (feature[9] <= 0.140909094363451) {
														return 0.9375;
													} else {
														return 0.6;
													}
												} else {
													if (feature[26] <= 0.75) {
														return 0.5714285714285714;
													} else {
														return 0.9776119402985075;
													}
												}
											}
										}
									} else {
										if (feature[29] <= 1.0) {
											if (feature[22] <= -1153.5) {
												if (feature[22] <= -1254.5) {
													if (feature[39] <= 0.5) {
														return 0.5915492957746479;
													} else {
														return 0.06666666666666667;
													}
												} else {
													if (feature[32] <= -512.5) {
														return 0.35294117647058826;
													} else {
														return 0.7645161290322581;
													}
												}
											} else {
												if (feature[22] <= -1152.5) {
													if (feature[30] <= 3.0) {
														return 0.25;
													} else {
														return 0.5263157894736842;
													}
												} else {
													if (feature[13] <= 43.5) {
														return 0.6;
													} else {
														return 0.9666666666666667;
													}
												}
											}
										} else {
											if (feature[34] <= 15.5) {
												if (feature[17] <= 0.00013029138062847778) {
													if (feature[22] <= -1151.0) {
														return 0.9196787148594378;
													} else {
														return 0.42857142857142855;
													}
												} else {
													if (feature[35] <= 9998.5) {
														return 0.23333333333333334;
													} else {
														return 0.8;
													}
												}
											} else {
												if (feature[30] <= 251.0) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					if (feature[26] <= 0.6458333432674408) {
						if (feature[18] <= 0.1276959627866745) {
							if (feature[25] <= 0.38750000298023224) {
								if (feature[21] <= -1000.5) {
									if (feature[25] <= 0.3166666775941849) {
										if (feature[12] <= 0.03439153544604778) {
											if (feature[14] <= 1.5) {
												return 0.0;
											} else {
												if (feature[15] <= 6.510417006211355e-05) {
													return 0.5;
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[30] <= 115.0) {
												if (feature[10] <= 0.5780632197856903) {
													if (feature[11] <= 0.4947916716337204) {
														return 0.09302325581395349;
													} else {
														return 0.6666666666666666;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[9] <= 0.4107692390680313) {
													return 0.0;
												} else {
													if (feature[17] <= 4.58316162621486e-06) {
														return 0.0;
													} else {
														return 0.9333333333333333;
													}
												}
											}
										}
									} else {
										if (feature[6] <= 5387.5) {
											if (feature[33] <= 10.0) {
												return 0.0;
											} else {
												return 1.0;
											}
										} else {
											if (feature[21] <= -1026.0) {
												if (feature[17] <= 0.3792540431022644) {
													if (feature[12] <= 0.3645833432674408) {
														return 0.9146341463414634;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[33] <= 11.5) {
													if (feature[8] <= 0.6666666716337204) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													if (feature[17] <= 0.00013597635552287102) {
														return 0.07894736842105263;
													} else {
														return 0.8333333333333334;
													}
												}
											}
										}
									}
								} else {
									if (feature[10] <= 0.12264957278966904) {
										if (feature[15] <= 0.27116067707538605) {
											if (feature[11] <= 0.7211111187934875) {
												if (feature[1] <= 0.5) {
													if (feature[13] <= 34.5) {
														return 0.09677032056669468;
													} else {
														return 0.049029754204398444;
													}
												} else {
													if (feature[17] <= 0.0012452847440727055) {
														return 0.20708661417322835;
													} else {
														return 0.06588579795021962;
													}
												}
											} else {
												if (feature[9] <= 0.23538461327552795) {
													if (feature[6] <= 30.5) {
														return 0.11023622047244094;
													} else {
														return 0.5104602510460251;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[6] <= 5259.0) {
												if (feature[10] <= 0.09166666865348816) {
													if (feature[17] <= 0.22522661089897156) {
														return 0.8208955223880597;
													} else {
														return 0.4117647058823529;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[15] <= 0.4727829396724701) {
													if (feature[35] <= 9992.5) {
														return 0.3271604938271605;
													} else {
														return 0.12903225806451613;
													}
												} else {
													if (feature[17] <= 0.39475972950458527) {
														return 0.813953488372093;
													} else {
														return 0.0;
													}
												}
											}
										}
									} else {
										if (feature[35] <= 9872.5) {
											if (feature[11] <= 0.7774725258350372) {
												if (feature[9] <= 0.7735042870044708) {
													if (feature[14] <= 9.0) {
														return 0.04994054696789536;
													} else {
														return 1.0;
													}
												} else {
													if (feature[8] <= 0.7083333432674408) {
														return 0.7;
													} else {
														return 0.0967741935483871;
													}
												}
											} else {
												if (feature[33] <= 16.5) {
													return 1.0;
												} else {
													if (feature[18] <= 0.00037048462399980053) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[6] <= -76.0) {
												return 1.0;
											} else {
												if (feature[2] <= 0.5) {
													if (feature[21] <= -495.0) {
														return 0.6;
													} else {
														return 0.1914301613800779;
													}
												} else {
													if (feature[12] <= 0.08755981177091599) {
														return 0.5566037735849056;
													} else {
														return 0.1891891891891892;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[21] <= -1000.5) {
									if (feature[22] <= -1171.5) {
										if (feature[35] <= 9843.0) {
											return 0.0;
										} else {
											if (feature[14] <= 1.5) {
												return 0.0;
											} else {
												if (feature[15] <= 0.020249122753739357) {
													if (feature[30] <= 16.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													if (feature[15] <= 0.1150643490254879) {
														return 0.08333333333333333;
													} else {
														return 1.0;
													}
												}
											}
										}
									} else {
										if (feature[17] <= 0.18294155597686768) {
											if (feature[21] <= -1146.5) {
												if (feature[14] <= 2.5) {
													if (feature[11] <= 0.1269230805337429) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[14] <= 0.5) {
													return 0.0;
												} else {
													if (feature[13] <= 14.0) {
														return 0.0;
													} else {
														return 0.8920863309352518;
													}
												}
											}
										} else {
											return 0.0;
										}
									}
								} else {
									if (feature[35] <= 9971.5) {
										if (feature[22] <= -1151.5) {
											if (feature[4] <= 0.5) {
												if (feature[29] <= 1.0) {
													if (feature[15] <= 0.1676088124513626) {
														return 0.18898132161356146;
													} else {
														return 0.5364963503649635;
													}
												} else {
													if (feature[9] <= 0.38750000298023224) {
														return 0.10007412898443291;
													} else {
														return 0.2108695652173913;
													}
												}
											} else {
												if (feature[1] <= 0.5) {
													if (feature[15] <= 0.2923058569431305) {
														return 0.09813829787234042;
													} else {
														return 0.4864864864864865;
													}
												} else {
													if (feature[14] <= 6.5) {
														return 0.2292358803986711;
													} else {
														return 0.8333333333333334;
													}
												}
											}
										} else {
											if (feature[28] <= 2.5) {
												if (feature[15] <= 0.020339515060186386) {
													return 0.0;
												} else {
													if (feature[32] <= 2.5) {
														return 0.2727272727272727;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[33] <= 11.5) {
													if (feature[11] <= 0.5000000149011612) {
														return 0.7767857142857143;
													} else {
														return 0.0;
													}
												} else {
													if (feature[9] <= 0.4888889044523239) {
														return 0.29508196721311475;
													} else {
														return 0.95;
													}
												}
											}
										}
									} else {
										if (feature[17] <= 0.0069359648041427135) {
											if (feature[17] <= 3.3807329600676894e-05) {
												if (feature[33] <= 9.5) {
													if (feature[35] <= 9996.5) {
														return 0.29396092362344584;
													} else {
														return 0.40653357531760437;
													}
												} else {
													if (feature[10] <= 0.24621212482452393) {
														return 0.4198359433258762;
													} else {
														return 0.65625;
													}
												}
											} else {
												if (feature[15] <= 0.34738731384277344) {
													if (feature[30] <= 4.5) {
														return 0.3232711306256861;
													} else {
														return 0.2043711656441718;
													}
												} else {
													if (feature[30] <= 2.5) {
														return 0.7266187050359713;
													} else {
														return 0.42134831460674155;
													}
												}
											}
										} else {
											if (feature[22] <= -1151.5) {
												if (feature[15] <= 0.0018497700802981853) {
													if (feature[5] <= 0.5) {
														return 1.0;
													} else {
														return 0.5;
													}
												} else {
													if (feature[17] <= 0.10753572732210159) {
														return 0.06994818652849741;
													} else {
														return 0.20759493670886076;
													}
												}
											} else {
												if (feature[33] <= 11.5) {
													if (feature[20] <= 0.05649999901652336) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													if (feature[9] <= 0.02083333395421505) {
														return 0.8;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[30] <= 4.5) {
								if (feature[17] <= 0.034324103966355324) {
									if (feature[25] <= 0.38750000298023224) {
										if (feature[15] <= 0.49938128888607025) {
											if (feature[13] <= 14.5) {
												if (feature[18] <= 0.1371907889842987) {
													return 0.0;
												} else {
													if (feature[33] <= 23.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[21] <= -1000.5) {
													return 1.0;
												} else {
													if (feature[25] <= 0.18333333730697632) {
														return 0.8181818181818182;
													} else {
														return 0.2818181818181818;
													}
												}
											}
										} else {
											if (feature[32] <= 1.5) {
												return 0.0;
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[35] <= 9957.0) {
											if (feature[35] <= 9942.5) {
												if (feature[13] <= 18.5) {
													if (feature[17] <= 0.0017805112875066698) {
														return 0.5603864734299517;
													} else {
														return 0.05555555555555555;
													}
												} else {
													if (feature[27] <= 1.25) {
														return 0.6714285714285714;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[34] <= 10.0) {
													if (feature[15] <= 0.005695376545190811) {
														return 0.525;
													} else {
														return 0.16666666666666666;
													}
												} else {
													if (feature[15] <= 0.28800760582089424) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[18] <= 0.19446323066949844) {
												if (feature[13] <= 21.5) {
													if (feature[18] <= 0.17111322283744812) {
														return 0.925;
													} else {
														return 0.375;
													}
												} else {
													if (feature[13] <= 53.0) {
														return 0.3076923076923077;
													} else {
														return 0.7352941176470589;
													}
												}
											} else {
												if (feature[9] <= 0.41428571939468384) {
													if (feature[10] <= 0.04722222313284874) {
														return 0.7365010799136069;
													} else {
														return 0.8869565217391304;
													}
												} else {
													if (feature[17] <= 0.00042699891491793096) {
														return 0.4594594594594595;
													} else {
														return 0.8421052631578947;
													}
												}
											}
										}
									}
								} else {
									if (feature[21] <= -500.5) {
										return 1.0;
									} else {
										if (feature[31] <= 1.0) {
											if (feature[18] <= 0.8130122423171997) {
												if (feature[17] <= 0.5451066792011261) {
													if (feature[14] <= 3.5) {
														return 0.01020408163265306;
													} else {
														return 0.3333333333333333;
													}
												} else {
													if (feature[35] <= 9798.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												return 0.5;
											}
										} else {
											if (feature[28] <= 1.5) {
												return 0.5;
											} else {
												if (feature[23] <= 2.5) {
													return 1.0;
												} else {
													return 0.6666666666666666;
												}
											}
										}
									}
								}
							} else {
								if (feature[21] <= -500.0) {
									if (feature[33] <= 7.5) {
										if (feature[13] <= 73.0) {
											return 0.0;
										} else {
											if (feature[33] <= 6.0) {
												return 1.0;
											} else {
												return 0.0;
											}
										}
									} else {
										if (feature[25] <= 0.2083333358168602) {
											return 0.0;
										} else {
											if (feature[35] <= 9921.0) {
												if (feature[10] <= 0.06458333507180214) {
													return 1.0;
												} else {
													if (feature[35] <= 9689.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[21] <= -1126.5) {
													return 0.0;
												} else {
													if (feature[13] <= 98.5) {
														return 0.9891304347826086;
													} else {
														return 0.3333333333333333;
													}
												}
											}
										}
									}
								} else {
									if (feature[15] <= 0.3311072736978531) {
										if (feature[18] <= 0.3119839131832123) {
											if (feature[9] <= 0.34057971835136414) {
												if (feature[35] <= 9997.5) {
													if (feature[10] <= 0.0674242451786995) {
														return 0.19444444444444445;
													} else {
														return 0.02054794520547945;
													}
												} else {
													if (feature[17] <= 0.0001859573822002858) {
														return 0.18518518518518517;
													} else {
														return 0.6571428571428571;
													}
												}
											} else {
												if (feature[35] <= 9988.5) {
													if (feature[18] <= 0.12969031184911728) {
														return 1.0;
													} else {
														return 0.21232876712328766;
													}
												} else {
													if (feature[10] <= 0.25833334028720856) {
														return 0.95;
													} else {
														return 0.4;
													}
												}
											}
										} else {
											if (feature[17] <= 1.6947780295595294e-05) {
												if (feature[26] <= 0.36666667461395264) {
													if (feature[13] <= 29.5) {
														return 0.5555555555555556;
													} else {
														return 0.16666666666666666;
													}
												} else {
													if (feature[35] <= 9988.0) {
														return 0.5365853658536586;
													} else {
														return 0.8928571428571429;
													}
												}
											} else {
												if (feature[28] <= 3.5) {
													if (feature[13] <= 13.5) {
														return 1.0;
													} else {
														return 0.28903654485049834;
													}
												} else {
													if (feature[30] <= 7.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									} else {
										if (feature[17] <= 0.15114469826221466) {
											if (feature[10] <= 0.0055555556900799274) {
												if (feature[35] <= 9945.0) {
													if (feature[14] <= 4.5) {
														return 0.11538461538461539;
													} else {
														return 0.7777777777777778;
													}
												} else {
													if (feature[33] <= 11.5) {
														return 0.3787878787878788;
													} else {
														return 0.9130434782608695;
													}
												}
											} else {
												if (feature[26] <= 0.4166666716337204) {
													if (feature[9] <= 0.10818713530898094) {
														return 1.0;
													} else {
														return 0.3064516129032258;
													}
												} else {
													if (feature[17] <= 0.0010714585077948868) {
														return 0.8482142857142857;
													} else {
														return 0.08333333333333333;
													}
												}
											}
										} else {
											if (feature[15] <= 0.7658428251743317) {
												return 0.0;
											} else {
												return 0.5;
											}
										}
									}
								}
							}
						}
					} else {
						if (feature[18] <= 0.020666425116360188) {
							if (feature[15] <= 0.11582104861736298) {
								if (feature[28] <= 1.5) {
									if (feature[7] <= 0.5) {
										if (feature[31] <= 1.0) {
											if (feature[18] <= 1.45401668305567e-06) {
												if (feature[6] <= 47.0) {
													if (feature[12] <= 0.4848484843969345) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[33] <= 8.5) {
													if (feature[34] <= 5.5) {
														return 0.1;
													} else {
														return 1.0;
													}
												} else {
													if (feature[17] <= 0.0001542738900752738) {
														return 1.0;
													} else {
														return 0.2857142857142857;
													}
												}
											}
										} else {
											return 0.0;
										}
									} else {
										if (feature[13] <= 9.5) {
											if (feature[1] <= 0.5) {
												if (feature[17] <= 0.0005715205043088645) {
													if (feature[35] <= 9998.5) {
														return 0.054878048780487805;
													} else {
														return 1.0;
													}
												} else {
													if (feature[32] <= 1.5) {
														return 0.0;
													} else {
														return 0.8333333333333334;
													}
												}
											} else {
												if (feature[14] <= 2.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[32] <= 1.5) {
												if (feature[35] <= 9964.5) {
													if (feature[18] <= 0.0010119854705408216) {
														return 0.25854700854700857;
													} else {
														return 0.47058823529411764;
													}
												} else {
													if (feature[34] <= 2.5) {
														return 0.6180124223602484;
													} else {
														return 0.058823529411764705;
													}
												}
											} else {
												if (feature[35] <= 9980.5) {
													if (feature[10] <= 0.3693181872367859) {
														return 0.41830065359477125;
													} else {
														return 0.8055555555555556;
													}
												} else {
													if (feature[14] <= 0.5) {
														return 0.9375;
													} else {
														return 0.6439393939393939;
													}
												}
											}
										}
									}
								} else {
									if (feature[26] <= 0.7249999940395355) {
										if (feature[35] <= 9919.5) {
											if (feature[11] <= 0.4540441185235977) {
												if (feature[10] <= 0.2678571492433548) {
													if (feature[21] <= -1026.0) {
														return 1.0;
													} else {
														return 0.15570934256055363;
													}
												} else {
													if (feature[10] <= 0.39642857015132904) {
														return 1.0;
													} else {
														return 0.25;
													}
												}
											} else {
												if (feature[13] <= 38.5) {
													if (feature[12] <= 0.41800357401371) {
														return 0.9565217391304348;
													} else {
														return 0.0;
													}
												} else {
													if (feature[13] <= 94.5) {
														return 0.14285714285714285;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[15] <= 0.002691199188120663) {
												if (feature[23] <= 5.5) {
													if (feature[33] <= 14.5) {
														return 0.8206896551724138;
													} else {
														return 0.5238095238095238;
													}
												} else {
													if (feature[34] <= 1.5) {
														return 0.1111111111111111;
													} else {
														return 0.5576923076923077;
													}
												}
											} else {
												if (feature[21] <= -500.0) {
													return 1.0;
												} else {
													if (feature[8] <= 0.1666666716337204) {
														return 0.23076923076923078;
													} else {
														return 0.4852941176470588;
													}
												}
											}
										}
									} else {
										if (feature[13] <= 13.5) {
											if (feature[32] <= 2.5) {
												if (feature[35] <= 9996.5) {
													if (feature[33] <= 2.5) {
														return 1.0;
													} else {
														return 0.09090909090909091;
													}
												} else {
													if (feature[19] <= 0.5) {
														return 0.22727272727272727;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[35] <= 9913.0) {
													if (feature[35] <= 9728.0) {
														return 0.7142857142857143;
													} else {
														return 0.2727272727272727;
													}
												} else {
													if (feature[1] <= 0.5) {
														return 0.7469879518072289;
													} else {
														return 0.3684210526315789;
													}
												}
											}
										} else {
											if (feature[5] <= 0.5) {
												if (feature[35] <= 9965.5) {
													if (feature[23] <= 2.5) {
														return 0.5721295387634936;
													} else {
														return 0.6767857142857143;
													}
												} else {
													if (feature[9] <= 0.17424242943525314) {
														return 0.7950502706883217;
													} else {
														return 0.6237113402061856;
													}
												}
											} else {
												if (feature[31] <= 1.0) {
													if (feature[33] <= 11.5) {
														return 0.49767441860465117;
													} else {
														return 0.8225806451612904;
													}
												} else {
													if (feature[23] <= 3.5) {
														return 0.05970149253731343;
													} else {
														return 0.6086956521739131;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[12] <= 0.20256410539150238) {
									if (feature[26] <= 0.9000000059604645) {
										if (feature[13] <= 38.0) {
											if (feature[5] <= 0.5) {
												if (feature[35] <= 9990.5) {
													if (feature[23] <= 4.5) {
														return 0.5;
													} else {
														return 1.0;
													}
												} else {
													if (feature[35] <= 9995.5) {
														return 0.35714285714285715;
													} else {
														return 0.0625;
													}
												}
											} else {
												return 1.0;
											}
										} else {
											if (feature[17] <= 1.9234736100770533e-05) {
												return 0.0;
											} else {
												if (feature[15] <= 0.35563763976097107) {
													return 1.0;
												} else {
													if (feature[34] <= 5.5) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										}
									} else {
										if (feature[13] <= 11.5) {
											return 0.0;
										} else {
											if (feature[15] <= 0.3445191830396652) {
												if (feature[33] <= 11.5) {
													if (feature[28] <= 6.5) {
														return 0.7787162162162162;
													} else {
														return 0.29411764705882354;
													}
												} else {
													if (feature[2] <= 0.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[34] <= 1.5) {
													if (feature[24] <= 4.5) {
														return 0.5882352941176471;
													} else {
														return 0.96875;
													}
												} else {
													if (feature[18] <= 0.0041747072245925665) {
														return 0.97;
													} else {
														return 0.75;
													}
												}
											}
										}
									}
								} else {
									if (feature[13] <= 32.5) {
										if (feature[4] <= 0.5) {
											if (feature[11] <= 0.593406617641449) {
												if (feature[35] <= 9999.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											} else {
												if (feature[24] <= 13.5) {
													if (feature[35] <= 9996.5) {
														return 0.16666666666666666;
													} else {
														return 0.0;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[18] <= 1.352837625745451e-05) {
												if (feature[15] <= 0.35524286329746246) {
													if (feature[12] <= 0.2521645128726959) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[33] <= 16.0) {
													if (feature[28] <= 3.0) {
														return 0.5;
													} else {
														return 0.0;
													}
												} else {
													return 1.0;
												}
											}
										}
									} else {
										if (feature[25] <= 0.8333333432674408) {
											if (feature[14] <= 2.5) {
												return 1.0;
											} else {
												return 0.0;
											}
										} else {
											if (feature[15] <= 0.8021316230297089) {
												if (feature[10] <= 0.3784722238779068) {
													return 1.0;
												} else {
													return 0.0;
												}
											} else {
												return 0.3333333333333333;
											}
										}
									}
								}
							}
						} else {
							if (feature[4] <= 0.5) {
								if (feature[35] <= 9975.5) {
									if (feature[18] <= 0.1611081063747406) {
										if (feature[18] <= 0.16093435883522034) {
											if (feature[29] <= 2.5) {
												if (feature[13] <= 10.5) {
													if (feature[22] <= -1177.5) {
														return 1.0;
													} else {
														return 0.10714285714285714;
													}
												} else {
													if (feature[35] <= 9789.5) {
														return 0.8526912181303116;
													} else {
														return 0.7178082191780822;
													}
												}
											} else {
												if (feature[9] <= 0.2613636404275894) {
													if (feature[13] <= 54.5) {
														return 0.2857142857142857;
													} else {
														return 0.9230769230769231;
													}
												} else {
													if (feature[8] <= 0.8333333432674408) {
														return 0.9523809523809523;
													} else {
														return 0.5;
													}
												}
											}
										} else {
											return 0.0;
										}
									} else {
										if (feature[17] <= 0.0020412893500179052) {
											if (feature[9] <= 0.9000000059604645) {
												if (feature[13] <= 87.0) {
													if (feature[32] <= -1382.5) {
														return 0.36363636363636365;
													} else {
														return 0.9188811188811189;
													}
												} else {
													if (feature[34] <= 3.5) {
														return 0.3181818181818182;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[11] <= 0.625) {
													if (feature[13] <= 26.0) {
														return 0.125;
													} else {
														return 0.7931034482758621;
													}
												} else {
													if (feature[35] <= 9955.5) {
														return 0.07692307692307693;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[33] <= 3.5) {
												if (feature[31] <= 1.0) {
													if (feature[34] <= 1.5) {
														return 0.8333333333333334;
													} else {
														return 1.0;
													}
												} else {
													if (feature[17] <= 0.003377945045940578) {
														return 0.0;
													} else {
														return 0.6666666666666666;
													}
												}
											} else {
												if (feature[28] <= 4.5) {
													if (feature[34] <= 1.5) {
														return 0.723404255319149;
													} else {
														return 0.9506172839506173;
													}
												} else {
													if (feature[30] <= 9.0) {
														return 0.29411764705882354;
													} else {
														return 1.0;
													}
												}
											}
										}
									}
								} else {
									if (feature[15] <= 0.20342495292425156) {
										if (feature[26] <= 0.875) {
											if (feature[32] <= 5.5) {
												if (feature[13] <= 30.5) {
													if (feature[28] <= 3.5) {
														return 0.8;
													} else {
														return 0.2;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[33] <= 15.0) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[17] <= 0.07813859730958939) {
												if (feature[13] <= 24.5) {
													if (feature[24] <= 4.5) {
														return 0.7832167832167832;
													} else {
														return 0.9833333333333333;
													}
												} else {
													if (feature[30] <= 215.0) {
														return 0.8879598662207357;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[11] <= 0.03846153989434242) {
													if (feature[17] <= 0.20382912456989288) {
														return 0.0;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											}
										}
									} else {
										if (feature[34] <= 2.5) {
											if (feature[12] <= 0.3854166716337204) {
												if (feature[18] <= 0.20021934062242508) {
													if (feature[13] <= 30.5) {
														return 0.9821428571428571;
													} else {
														return 0.627906976744186;
													}
												} else {
													if (feature[13] <= 20.5) {
														return 0.8620689655172413;
													} else {
														return 0.9823321554770318;
													}
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[33] <= 14.0) {
												if (feature[12] <= 0.43974360823631287) {
													if (feature[29] <= 2.5) {
														return 0.9811320754716981;
													} else {
														return 0.8823529411764706;
													}
												} else {
													return 0.5;
												}
											} else {
												if (feature[15] <= 0.427420899271965) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									}
								}
							} else {
								if (feature[26] <= 0.7083333432674408) {
									if (feature[18] <= 0.10254045948386192) {
										if (feature[15] <= 0.10827258229255676) {
											if (feature[21] <= -525.5) {
												return 1.0;
											} else {
												if (feature[8] <= 0.36666667461395264) {
													if (feature[28] <= 3.5) {
														return 1.0;
													} else {
														return 0.05;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[18] <= 0.037541814148426056) {
												return 1.0;
											} else {
												if (feature[29] <= 2.5) {
													return 0.0;
												} else {
													if (feature[5] <= 0.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									} else {
										if (feature[30] <= 106.5) {
											if (feature[29] <= 1.5) {
												if (feature[16] <= 0.5) {
													if (feature[13] <= 43.0) {
														return 0.75;
													} else {
														return 0.0;
													}
												} else {
													if (feature[35] <= 9919.0) {
														return 0.5555555555555556;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[35] <= 9983.0) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										} else {
											return 1.0;
										}
									}
								} else {
									if (feature[15] <= 0.3174353837966919) {
										if (feature[35] <= 9788.0) {
											if (feature[18] <= 0.2767374590039253) {
												if (feature[35] <= 9687.5) {
													if (feature[29] <= 1.5) {
														return 0.9;
													} else {
														return 0.25;
													}
												} else {
													if (feature[33] <= 19.0) {
														return 0.030303030303030304;
													} else {
														return 1.0;
													}
												}
											} else {
												return 1.0;
											}
										} else {
											if (feature[30] <= 8.0) {
												if (feature[35] <= 9853.0) {
													return 1.0;
												} else {
													if (feature[17] <= 0.0025830252561718225) {
														return 0.656;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[21] <= -500.5) {
													return 1.0;
												} else {
													if (feature[1] <= 0.5) {
														return 0.5804195804195804;
													} else {
														return 0.23809523809523808;
													}
												}
											}
										}
									} else {
										if (feature[34] <= 11.0) {
											if (feature[17] <= 0.0005618043942376971) {
												return 1.0;
											} else {
												if (feature[30] <= 16.0) {
													if (feature[18] <= 0.19647912681102753) {
														return 0.8333333333333334;
													} else {
														return 1.0;
													}
												} else {
													if (feature[1] <= 0.5) {
														return 0.75;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											return 0.0;
										}
									}
								}
							}
						}
					}
				}
			} else {
				if (feature[0] <= 0.5) {
					if (feature[35] <= 9992.5) {
						if (feature[18] <= 0.11347537487745285) {
							if (feature[21] <= -1152.5) {
								if (feature[30] <= 16.5) {
									if (feature[6] <= 18.0) {
										if (feature[18] <= 2.1950048903818242e-05) {
											if (feature[12] <= 0.2440476194024086) {
												if (feature[6] <= 0.0) {
													return 0.0;
												} else {
													if (feature[35] <= 9988.5) {
														return 0.9705882352941176;
													} else {
														return 0.6666666666666666;
													}
												}
											} else {
												if (feature[11] <= 0.625) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[13] <= 92.0) {
												if (feature[12] <= 0.4880952388048172) {
													return 1.0;
												} else {
													return 0.0;
												}
											} else {
												if (feature[14] <= 13.0) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										}
									} else {
										if (feature[18] <= 0.010673617012798786) {
											if (feature[35] <= 9982.0) {
												if (feature[39] <= 0.5) {
													if (feature[33] <= 12.5) {
														return 0.1111111111111111;
													} else {
														return 1.0;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[10] <= 0.06845238246023655) {
													if (feature[6] <= 39.5) {
														return 0.0;
													} else {
														return 0.8888888888888888;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[12] <= 0.24635417014360428) {
												return 1.0;
											} else {
												return 0.0;
											}
										}
									}
								} else {
									if (feature[6] <= 0.5) {
										if (feature[35] <= 9986.5) {
											return 0.0;
										} else {
											if (feature[13] <= 61.5) {
												return 0.0;
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[14] <= 3.5) {
											if (feature[18] <= 0.0007921369688119739) {
												if (feature[30] <= 215.0) {
													if (feature[19] <= 0.5) {
														return 1.0;
													} else {
														return 0.9344262295081968;
													}
												} else {
													if (feature[24] <= 0.5) {
														return 0.4;
													} else {
														return 0.9022556390977443;
													}
												}
											} else {
												if (feature[17] <= 0.0010919729829765856) {
													if (feature[33] <= 27.5) {
														return 0.875;
													} else {
														return 0.0;
													}
												} else {
													if (feature[11] <= 0.6666666716337204) {
														return 0.06666666666666667;
													} else {
														return 0.75;
													}
												}
											}
										} else {
											if (feature[35] <= 9990.5) {
												if (feature[11] <= 0.05131579004228115) {
													if (feature[35] <= 9953.0) {
														return 0.35714285714285715;
													} else {
														return 0.75;
													}
												} else {
													if (feature[35] <= 9979.5) {
														return 0.8913043478260869;
													} else {
														return 0.5;
													}
												}
											} else {
												return 0.0;
											}
										}
									}
								}
							} else {
								if (feature[9] <= 0.5192592442035675) {
									if (feature[15] <= 0.268173485994339) {
										if (feature[26] <= 0.3819444477558136) {
											if (feature[30] <= 0.5) {
												if (feature[13] <= 9.5) {
													if (feature[14] <= 1.5) {
														return 0.1297709923664122;
													} else {
														return 0.43045387994143486;
													}
												} else {
													if (feature[24] <= 0.5) {
														return 0.06089937487396652;
													} else {
														return 0.15048458149779737;
													}
												}
											} else {
												if (feature[31] <= 2.5) {
													if (feature[35] <= 9974.5) {
														return 0.038471057100675034;
													} else {
														return 0.0924535213847422;
													}
												} else {
													if (feature[11] <= 0.97826087474823) {
														return 0.07796132151490734;
													} else {
														return 0.19180005616399887;
													}
												}
											}
										} else {
											if (feature[4] <= 0.5) {
												if (feature[33] <= 3.5) {
													if (feature[35] <= 9909.5) {
														return 0.24085365853658536;
													} else {
														return 0.47368421052631576;
													}
												} else {
													if (feature[27] <= 1.75) {
														return 0.07538372356781006;
													} else {
														return 0.19156414762741653;
													}
												}
											} else {
												if (feature[25] <= 0.875) {
													if (feature[30] <= 415.0) {
														return 0.21365519726175464;
													} else {
														return 0.39855072463768115;
													}
												} else {
													if (feature[30] <= 9.5) {
														return 0.2964426877470356;
													} else {
														return 0.5228191796649335;
													}
												}
											}
										}
									} else {
										if (feature[31] <= 2.5) {
											if (feature[22] <= -1051.5) {
												if (feature[30] <= 85.0) {
													if (feature[23] <= 8.75) {
														return 0.15151515151515152;
													} else {
														return 0.6216216216216216;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[15] <= 0.3844388425350189) {
													if (feature[35] <= 9977.5) {
														return 0.18580375782881003;
													} else {
														return 0.34274193548387094;
													}
												} else {
													if (feature[15] <= 0.4844813346862793) {
														return 0.4096109839816934;
													} else {
														return 0.5906976744186047;
													}
												}
											}
										} else {
											if (feature[17] <= 0.0001335123561148066) {
												if (feature[6] <= 664.0) {
													return 0.0;
												} else {
													return 1.0;
												}
											} else {
												if (feature[35] <= 9594.5) {
													return 0.0;
												} else {
													if (feature[15] <= 0.46737152338027954) {
														return 0.7070063694267515;
													} else {
														return 0.978021978021978;
													}
												}
											}
										}
									}
								} else {
									if (feature[30] <= 2.5) {
										if (feature[33] <= 16.5) {
											if (feature[4] <= 0.5) {
												if (feature[36] <= 0.5) {
													if (feature[17] <= 0.03350627049803734) {
														return 0.12356411052468178;
													} else {
														return 0.8235294117647058;
													}
												} else {
													if (feature[14] <= 4.5) {
														return 0.048695098663271805;
													} else {
														return 0.3333333333333333;
													}
												}
											} else {
												if (feature[14] <= 1.5) {
													if (feature[15] <= 0.0011672934924717993) {
														return 0.6909090909090909;
													} else {
														return 0.05263157894736842;
													}
												} else {
													if (feature[13] <= 18.5) {
														return 0.5384615384615384;
													} else {
														return 0.17956656346749225;
													}
												}
											}
										} else {
											if (feature[35] <= 9781.5) {
												if (feature[26] <= 0.5833333432674408) {
													return 0.0;
												} else {
													return 1.0;
												}
											} else {
												if (feature[15] <= 0.017303459346294403) {
													if (feature[10] <= 0.17976190149784088) {
														return 0.9310344827586207;
													} else {
														return 0.4491525423728814;
													}
												} else {
													if (feature[12] <= 0.544117659330368) {
														return 0.023255813953488372;
													} else {
														return 1.0;
													}
												}
											}
										}
									} else {
										if (feature[25] <= 0.875) {
											if (feature[6] <= 0.5) {
												if (feature[32] <= -391.5) {
													if (feature[10] <= 0.2512626200914383) {
														return 1.0;
													} else {
														return 0.21428571428571427;
													}
												} else {
													if (feature[14] <= 1.5) {
														return 0.18232044198895028;
													} else {
														return 0.04695562435500516;
													}
												}
											} else {
												if (feature[6] <= 3.5) {
													if (feature[11] <= 0.8660714328289032) {
														return 0.29789103690685415;
													} else {
														return 0.4176470588235294;
													}
												} else {
													if (feature[15] <= 0.3177172839641571) {
														return 0.18934848963267026;
													} else {
														return 0.6283185840707964;
													}
												}
											}
										} else {
											if (feature[30] <= 46.5) {
												if (feature[17] <= 2.6263978725182824e-05) {
													if (feature[10] <= 0.8660714328289032) {
														return 0.3682008368200837;
													} else {
														return 0.7924528301886793;
													}
												} else {
													if (feature[5] <= 0.5) {
														return 0.11194029850746269;
													} else {
														return 0.7948717948717948;
													}
												}
											} else {
												if (feature[10] <= 0.15646853297948837) {
													if (feature[13] <= 61.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													if (feature[6] <= 52.5) {
														return 0.43014705882352944;
													} else {
														return 0.6948453608247422;
													}
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[36] <= 0.5) {
								if (feature[27] <= 0.6666666716337204) {
									if (feature[18] <= 0.5908342003822327) {
										if (feature[18] <= 0.30513882637023926) {
											if (feature[21] <= -989.5) {
												if (feature[33] <= 19.5) {
													if (feature[35] <= 9984.5) {
														return 0.8852459016393442;
													} else {
														return 0.47368421052631576;
													}
												} else {
													if (feature[10] <= 0.47575758397579193) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[15] <= 0.4443577527999878) {
													if (feature[9] <= 0.6833333373069763) {
														return 0.19636963696369636;
													} else {
														return 0.425531914893617;
													}
												} else {
													if (feature[35] <= 9865.5) {
														return 0.3488372093023256;
													} else {
														return 0.6153846153846154;
													}
												}
											}
										} else {
											if (feature[15] <= 0.4937162548303604) {
												if (feature[9] <= 0.09761904925107956) {
													if (feature[17] <= 0.0026656044647097588) {
														return 0.3009118541033435;
													} else {
														return 0.6323529411764706;
													}
												} else {
													if (feature[35] <= 9963.5) {
														return 0.3955431754874652;
													} else {
														return 0.6081081081081081;
													}
												}
											} else {
												if (feature[17] <= 0.0005389890284277499) {
													if (feature[15] <= 0.5746721029281616) {
														return 0.5833333333333334;
													} else {
														return 0.24;
													}
												} else {
													if (feature[17] <= 0.001820972131099552) {
														return 0.9375;
													} else {
														return 0.4827586206896552;
													}
												}
											}
										}
									} else {
										if (feature[18] <= 0.8121741414070129) {
											if (feature[17] <= 0.0006361693958751857) {
												if (feature[38] <= 0.5) {
													if (feature[15] <= 0.4773443341255188) {
														return 0.3170731707317073;
													} else {
														return 0.7857142857142857;
													}
												} else {
													if (feature[12] <= 0.022474748082458973) {
														return 0.6317016317016317;
													} else {
														return 0.5076923076923077;
													}
												}
											} else {
												if (feature[15] <= 0.6063362658023834) {
													if (feature[13] <= 11.5) {
														return 0.0;
													} else {
														return 0.6746987951807228;
													}
												} else {
													if (feature[9] <= 0.18333333730697632) {
														return 0.9411764705882353;
													} else {
														return 0.6153846153846154;
													}
												}
											}
										} else {
											if (feature[12] <= 0.18783068656921387) {
												if (feature[14] <= 0.5) {
													if (feature[33] <= 10.5) {
														return 0.2;
													} else {
														return 1.0;
													}
												} else {
													if (feature[24] <= 0.5) {
														return 0.8527918781725888;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[13] <= 34.0) {
													return 0.0;
												} else {
													if (feature[15] <= 0.4356655776500702) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									}
								} else {
									if (feature[17] <= 6.52362396067474e-05) {
										if (feature[18] <= 0.5801106989383698) {
											if (feature[30] <= 9.0) {
												if (feature[34] <= 1.5) {
													if (feature[35] <= 9917.0) {
														return 0.3488372093023256;
													} else {
														return 0.6875;
													}
												} else {
													if (feature[18] <= 0.13445357978343964) {
														return 0.75;
													} else {
														return 0.1815068493150685;
													}
												}
											} else {
												if (feature[33] <= 8.5) {
													if (feature[13] <= 30.5) {
														return 1.0;
													} else {
														return 0.8888888888888888;
													}
												} else {
													if (feature[18] <= 0.14857331663370132) {
														return 0.8;
													} else {
														return 0.038461538461538464;
													}
												}
											}
										} else {
											if (feature[34] <= 5.5) {
												if (feature[35] <= 9990.0) {
													if (feature[10] <= 0.7307692319154739) {
														return 0.9529411764705882;
													} else {
														return 0.0;
													}
												} else {
													if (feature[13] <= 21.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[9] <= 0.06666667014360428) {
													if (feature[11] <= 0.0833333358168602) {
														return 0.75;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											}
										}
									} else {
										if (feature[33] <= 23.5) {
											if (feature[18] <= 0.48719438910484314) {
												if (feature[14] <= 5.5) {
													if (feature[33] <= 6.5) {
														return 0.7224669603524229;
													} else {
														return 0.4741235392320534;
													}
												} else {
													if (feature[18] <= 0.16672396659851074) {
														return 0.5;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[15] <= 0.00014887673751218244) {
													if (feature[33] <= 6.5) {
														return 0.8888888888888888;
													} else {
														return 0.0;
													}
												} else {
													if (feature[30] <= 7.5) {
														return 0.5798045602605864;
													} else {
														return 0.831081081081081;
													}
												}
											}
										} else {
											if (feature[1] <= 0.5) {
												if (feature[18] <= 0.17962652444839478) {
													return 0.0;
												} else {
													return 1.0;
												}
											} else {
												if (feature[15] <= 0.00010307702905265614) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									}
								}
							} else {
								if (feature[17] <= 4.140385863138363e-05) {
									if (feature[29] <= 1.0) {
										if (feature[20] <= 0.008249999955296516) {
											if (feature[33] <= 9.5) {
												if (feature[13] <= 12.5) {
													if (feature[35] <= 9898.0) {
														return 0.34782608695652173;
													} else {
														return 0.9333333333333333;
													}
												} else {
													if (feature[35] <= 9991.5) {
														return 0.10408163265306122;
													} else {
														return 0.6666666666666666;
													}
												}
											} else {
												if (feature[25] <= 0.10000000149011612) {
													if (feature[13] <= 17.5) {
														return 0.14285714285714285;
													} else {
														return 0.0;
													}
												} else {
													if (feature[9] <= 0.05277777835726738) {
														return 0.30952380952380953;
													} else {
														return 0.6898395721925134;
													}
												}
											}
										} else {
											if (feature[13] <= 21.5) {
												return 1.0;
											} else {
												if (feature[18] <= 0.6718178391456604) {
													if (feature[12] <= 0.029411764815449715) {
														return 0.875;
													} else {
														return 1.0;
													}
												} else {
													if (feature[35] <= 9871.0) {
														return 1.0;
													} else {
														return 0.07142857142857142;
													}
												}
											}
										}
									} else {
										if (feature[4] <= 0.5) {
											if (feature[26] <= 0.4166666716337204) {
												if (feature[13] <= 51.5) {
													if (feature[35] <= 9597.5) {
														return 1.0;
													} else {
														return 0.1;
													}
												} else {
													if (feature[35] <= 9908.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[18] <= 0.21866189688444138) {
													if (feature[34] <= 15.0) {
														return 0.2619047619047619;
													} else {
														return 1.0;
													}
												} else {
													if (feature[35] <= 9990.0) {
														return 0.7087378640776699;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[34] <= 9.5) {
												if (feature[14] <= 4.5) {
													if (feature[12] <= 0.35363247990608215) {
														return 0.9811320754716981;
													} else {
														return 0.6428571428571429;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[11] <= 0.4305555522441864) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										}
									}
								} else {
									if (feature[30] <= 64.5) {
										if (feature[30] <= 8.5) {
											if (feature[33] <= 3.5) {
												if (feature[12] <= 0.2916666716337204) {
													if (feature[33] <= 2.5) {
														return 0.25;
													} else {
														return 0.8076923076923077;
													}
												} else {
													if (feature[4] <= 0.5) {
														return 0.0;
													} else {
														return 0.4444444444444444;
													}
												}
											} else {
												if (feature[20] <= 0.002299999901879346) {
													if (feature[28] <= 10.5) {
														return 0.05038236617183985;
													} else {
														return 0.3333333333333333;
													}
												} else {
													if (feature[13] <= 21.0) {
														return 1.0;
													} else {
														return 0.3509933774834437;
													}
												}
											}
										} else {
											if (feature[11] <= 0.2928571552038193) {
												if (feature[30] <= 10.5) {
													if (feature[29] <= 1.5) {
														return 0.9690721649484536;
													} else {
														return 0.0;
													}
												} else {
													if (feature[17] <= 0.00022412066027754918) {
														return 0.7096774193548387;
													} else {
														return 0.19196428571428573;
													}
												}
											} else {
												if (feature[15] <= 0.7778676152229309) {
													if (feature[18] <= 0.11954620108008385) {
														return 1.0;
													} else {
														return 0.019011406844106463;
													}
												} else {
													return 1.0;
												}
											}
										}
									} else {
										if (feature[17] <= 0.0002555216196924448) {
											if (feature[15] <= 0.31722361594438553) {
												if (feature[3] <= 0.5) {
													return 0.0;
												} else {
													return 0.5;
												}
											} else {
												return 1.0;
											}
										} else {
											if (feature[18] <= 0.18306231498718262) {
												if (feature[11] <= 0.4166666716337204) {
													return 0.0;
												} else {
													return 1.0;
												}
											} else {
												if (feature[35] <= 9668.0) {
													return 0.0;
												} else {
													if (feature[12] <= 0.30000001192092896) {
														return 0.9861111111111112;
													} else {
														return 0.8518518518518519;
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						if (feature[21] <= -1152.5) {
							if (feature[6] <= 0.5) {
								if (feature[12] <= 0.7905172407627106) {
									if (feature[13] <= 92.5) {
										if (feature[6] <= -57.5) {
											return 0.6666666666666666;
										} else {
											return 0.0;
										}
									} else {
										return 1.0;
									}
								} else {
									return 1.0;
								}
							} else {
								if (feature[24] <= 0.5) {
									if (feature[18] <= 0.01768580451607704) {
										if (feature[9] <= 0.95652174949646) {
											if (feature[35] <= 9993.5) {
												return 0.0;
											} else {
												if (feature[12] <= 0.3500000014901161) {
													return 1.0;
												} else {
													if (feature[21] <= -1202.5) {
														return 1.0;
													} else {
														return 0.25;
													}
												}
											}
										} else {
											if (feature[29] <= 2.5) {
												if (feature[11] <= 0.18333333730697632) {
													if (feature[10] <= 0.3472222238779068) {
														return 0.2;
													} else {
														return 1.0;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[35] <= 9995.0) {
													return 0.0;
												} else {
													if (feature[7] <= 0.5) {
														return 0.46153846153846156;
													} else {
														return 0.8571428571428571;
													}
												}
											}
										}
									} else {
										if (feature[15] <= 0.5967889130115509) {
											return 1.0;
										} else {
											if (feature[13] <= 36.0) {
												return 1.0;
											} else {
												return 0.5;
											}
										}
									}
								} else {
									if (feature[14] <= 3.5) {
										if (feature[29] <= 1.0) {
											if (feature[14] <= 2.5) {
												if (feature[35] <= 9995.5) {
													if (feature[30] <= 220.0) {
														return 0.8823529411764706;
													} else {
														return 0.14285714285714285;
													}
												} else {
													if (feature[33] <= 17.0) {
														return 0.9298245614035088;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[18] <= 6.53365787002258e-05) {
													if (feature[13] <= 29.5) {
														return 0.14285714285714285;
													} else {
														return 0.5757575757575758;
													}
												} else {
													if (feature[15] <= 0.0008501933189108968) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[13] <= 36.5) {
												if (feature[13] <= 30.5) {
													if (feature[10] <= 0.875) {
														return 0.9611650485436893;
													} else {
														return 0.6666666666666666;
													}
												} else {
													if (feature[11] <= 0.21875) {
														return 0.5517241379310345;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[10] <= 0.7543859779834747) {
													if (feature[17] <= 0.001097186584956944) {
														return 0.9779735682819384;
													} else {
														return 0.75;
													}
												} else {
													if (feature[30] <= 270.0) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											}
										}
									} else {
										if (feature[30] <= 420.0) {
											if (feature[10] <= 0.3541666716337204) {
												if (feature[24] <= 1.5) {
													if (feature[33] <= 5.5) {
														return 0.43478260869565216;
													} else {
														return 0.7976190476190477;
													}
												} else {
													return 0.0;
												}
											} else {
												if (feature[10] <= 0.4895833283662796) {
													return 0.0;
												} else {
													if (feature[18] <= 8.078385235421592e-05) {
														return 0.3333333333333333;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											return 1.0;
										}
									}
								}
							}
						} else {
							if (feature[35] <= 9998.5) {
								if (feature[18] <= 0.42241746187210083) {
									if (feature[6] <= 0.5) {
										if (feature[15] <= 0.1102089136838913) {
											if (feature[13] <= 11.5) {
												if (feature[14] <= 2.5) {
													if (feature[12] <= 0.16025641560554504) {
														return 0.10251046025104603;
													} else {
														return 0.20118343195266272;
													}
												} else {
													if (feature[6] <= -49.0) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[4] <= 0.5) {
													if (feature[32] <= -2329.0) {
														return 0.0;
													} else {
														return 0.6666666666666666;
													}
												} else {
													if (feature[21] <= -1101.5) {
														return 0.3333333333333333;
													} else {
														return 0.04691358024691358;
													}
												}
											}
										} else {
											if (feature[23] <= 0.5) {
												if (feature[17] <= 0.0001329468796029687) {
													return 1.0;
												} else {
													if (feature[2] <= 0.5) {
														return 0.16216216216216217;
													} else {
														return 0.8;
													}
												}
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[6] <= 2.5) {
											if (feature[13] <= 24.5) {
												if (feature[33] <= 9.5) {
													if (feature[24] <= 0.5) {
														return 0.0;
													} else {
														return 0.5212121212121212;
													}
												} else {
													if (feature[11] <= 0.19090909510850906) {
														return 0.4855072463768116;
													} else {
														return 0.26900584795321636;
													}
												}
											} else {
												if (feature[33] <= 9.5) {
													if (feature[11] <= 0.1180555559694767) {
														return 0.3065015479876161;
													} else {
														return 0.4235294117647059;
													}
												} else {
													if (feature[25] <= 0.125) {
														return 0.24187725631768953;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[15] <= 0.31651242077350616) {
												if (feature[20] <= 0.002849999931640923) {
													if (feature[29] <= 1.5) {
														return 0.15094779624879234;
													} else {
														return 0.23065341764528757;
													}
												} else {
													if (feature[22] <= -1046.5) {
														return 0.7764227642276422;
													} else {
														return 0.27927927927927926;
													}
												}
											} else {
												if (feature[36] <= 0.5) {
													if (feature[31] <= 1.0) {
														return 0.42098765432098767;
													} else {
														return 0.7211538461538461;
													}
												} else {
													if (feature[30] <= 23.0) {
														return 0.11554921540656206;
													} else {
														return 0.78125;
													}
												}
											}
										}
									}
								} else {
									if (feature[17] <= 0.0007634126232005656) {
										if (feature[18] <= 0.805437445640564) {
											if (feature[34] <= 3.5) {
												if (feature[15] <= 0.3914378434419632) {
													if (feature[13] <= 33.5) {
														return 0.4583333333333333;
													} else {
														return 0.7;
													}
												} else {
													if (feature[36] <= 0.5) {
														return 0.8625954198473282;
													} else {
														return 0.4;
													}
												}
											} else {
												if (feature[30] <= 135.0) {
													if (feature[13] <= 59.5) {
														return 0.3125;
													} else {
														return 0.8181818181818182;
													}
												} else {
													if (feature[28] <= 6.5) {
														return 0.9166666666666666;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[12] <= 0.4166666716337204) {
												if (feature[34] <= 7.5) {
													if (feature[23] <= 6.5) {
														return 0.95;
													} else {
														return 0.5;
													}
												} else {
													if (feature[7] <= 0.5) {
														return 1.0;
													} else {
														return 0.16666666666666666;
													}
												}
											} else {
												return 0.0;
											}
										}
									} else {
										if (feature[31] <= 1.0) {
											if (feature[36] <= 0.5) {
												if (feature[15] <= 0.693218469619751) {
													if (feature[15] <= 0.6069100499153137) {
														return 0.717741935483871;
													} else {
														return 0.35;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[30] <= 255.0) {
													if (feature[13] <= 29.5) {
														return 0.008928571428571428;
													} else {
														return 0.14285714285714285;
													}
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[1] <= 0.5) {
												if (feature[17] <= 0.0008475185022689402) {
													return 0.0;
												} else {
													if (feature[24] <= 0.5) {
														return 0.9166666666666666;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[12] <= 0.31453804671764374) {
													if (feature[17] <= 0.06277119927108288) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													return 0.0;
												}
											}
										}
									}
								}
							} else {
								if (feature[30] <= 8.5) {
									if (feature[17] <= 1.2092709766875487e-05) {
										if (feature[4] <= 0.5) {
											if (feature[34] <= 2.5) {
												if (feature[9] <= 0.5323886871337891) {
													if (feature[13] <= 9.5) {
														return 0.6066350710900474;
													} else {
														return 0.4074754901960784;
													}
												} else {
													if (feature[21] <= -0.5) {
														return 1.0;
													} else {
														return 0.1434643995749203;
													}
												}
											} else {
												if (feature[29] <= 1.5) {
													if (feature[22] <= -1102.5) {
														return 0.6111111111111112;
													} else {
														return 0.14659977703455965;
													}
												} else {
													if (feature[33] <= 20.0) {
														return 0.4649122807017544;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[26] <= 0.2750000059604645) {
												if (feature[2] <= 0.5) {
													if (feature[27] <= 0.5) {
														return 0.30092592592592593;
													} else {
														return 0.4880952380952381;
													}
												} else {
													if (feature[18] <= 2.849491920642322e-05) {
														return 0.8;
													} else {
														return 0.2;
													}
												}
											} else {
												if (feature[26] <= 0.4166666716337204) {
													if (feature[13] <= 30.5) {
														return 0.7160493827160493;
													} else {
														return 0.3469387755102041;
													}
												} else {
													if (feature[34] <= 19.5) {
														return 0.8158640226628895;
													} else {
														return 0.0;
													}
												}
											}
										}
									} else {
										if (feature[36] <= 0.5) {
											if (feature[33] <= 8.5) {
												if (feature[30] <= 0.5) {
													if (feature[18] <= 0.022920443676412106) {
														return 0.15425531914893617;
													} else {
														return 0.6332179930795848;
													}
												} else {
													if (feature[18] <= 0.1359417513012886) {
														return 0.19493521790341578;
													} else {
														return 0.49454545454545457;
													}
												}
											} else {
												if (feature[18] <= 0.20931954681873322) {
													if (feature[15] <= 0.43018124997615814) {
														return 0.11033608116677235;
													} else {
														return 0.5;
													}
												} else {
													if (feature[13] <= 61.0) {
														return 0.6301369863013698;
													} else {
														return 0.1111111111111111;
													}
												}
											}
										} else {
											if (feature[22] <= -1102.5) {
												if (feature[23] <= 15.5) {
													if (feature[32] <= 10.0) {
														return 0.6981132075471698;
													} else {
														return 0.0;
													}
												} else {
													if (feature[4] <= 0.5) {
														return 0.11363636363636363;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[20] <= 0.002299999901879346) {
													if (feature[4] <= 0.5) {
														return 0.04280014508523758;
													} else {
														return 0.12209302325581395;
													}
												} else {
													if (feature[14] <= 2.5) {
														return 0.859375;
													} else {
														return 0.3333333333333333;
													}
												}
											}
										}
									}
								} else {
									if (feature[26] <= 0.3166666775941849) {
										if (feature[6] <= 0.5) {
											if (feature[13] <= 9.5) {
												if (feature[17] <= 0.00010016380110755563) {
													if (feature[6] <= -143.0) {
														return 0.8;
													} else {
														return 0.17251461988304093;
													}
												} else {
													if (feature[18] <= 4.785146757058101e-06) {
														return 0.15789473684210525;
													} else {
														return 0.5454545454545454;
													}
												}
											} else {
												if (feature[31] <= 2.5) {
													if (feature[13] <= 115.0) {
														return 0.15258215962441316;
													} else {
														return 1.0;
													}
												} else {
													if (feature[10] <= 0.3827561289072037) {
														return 0.06519558676028084;
													} else {
														return 0.011538461538461539;
													}
												}
											}
										} else {
											if (feature[15] <= 0.42283983528614044) {
												if (feature[33] <= 5.5) {
													if (feature[35] <= 9999.5) {
														return 0.32313095835423983;
													} else {
														return 0.39007580978635426;
													}
												} else {
													if (feature[32] <= -121.0) {
														return 0.7704918032786885;
													} else {
														return 0.28012606599925843;
													}
												}
											} else {
												if (feature[33] <= 8.5) {
													if (feature[10] <= 0.1458333358168602) {
														return 0.8823529411764706;
													} else {
														return 0.4666666666666667;
													}
												} else {
													if (feature[30] <= 255.0) {
														return 0.3333333333333333;
													} else {
														return 0.725;
													}
												}
											}
										}
									} else {
										if (feature[36] <= 0.5) {
											if (feature[25] <= 0.8333333432674408) {
												if (feature[32] <= 5.5) {
													if (feature[18] <= 0.1271069087088108) {
														return 0.5792349726775956;
													} else {
														return 0.8888888888888888;
													}
												} else {
													if (feature[15] <= 0.4206746071577072) {
														return 0.2914285714285714;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[6] <= 15.5) {
													if (feature[1] <= 0.5) {
														return 0.7412587412587412;
													} else {
														return 0.38461538461538464;
													}
												} else {
													if (feature[23] <= 9.5) {
														return 0.8565853658536585;
													} else {
														return 0.38461538461538464;
													}
												}
											}
										} else {
											if (feature[15] <= 5.764529123553075e-05) {
												if (feature[12] <= 0.49242424964904785) {
													if (feature[14] <= 1.5) {
														return 0.7203389830508474;
													} else {
														return 0.5202156334231806;
													}
												} else {
													if (feature[10] <= 0.05701754242181778) {
														return 0.0;
													} else {
														return 0.36;
													}
												}
											} else {
												if (feature[30] <= 145.0) {
													if (feature[33] <= 4.5) {
														return 0.5806451612903226;
													} else {
														return 0.1713747645951036;
													}
												} else {
													if (feature[7] <= 0.5) {
														return 0.19548872180451127;
													} else {
														return 0.7411167512690355;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					if (feature[25] <= 0.0385185182094574) {
						if (feature[15] <= 0.4083624631166458) {
							if (feature[6] <= 15.5) {
								if (feature[21] <= -1152.5) {
									if (feature[30] <= 5.5) {
										return 1.0;
									} else {
										if (feature[10] <= 0.05902777798473835) {
											if (feature[6] <= 1.5) {
												return 0.0;
											} else {
												if (feature[33] <= 5.0) {
													return 0.0;
												} else {
													if (feature[24] <= 1.5) {
														return 0.0;
													} else {
														return 0.875;
													}
												}
											}
										} else {
											if (feature[32] <= 2.5) {
												if (feature[12] <= 0.3338235318660736) {
													return 0.0;
												} else {
													if (feature[15] <= 0.0003649634963949211) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[35] <= 9991.0) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										}
									}
								} else {
									if (feature[24] <= 1.5) {
										if (feature[15] <= 0.19446029514074326) {
											if (feature[9] <= 0.12132352963089943) {
												return 0.0;
											} else {
												if (feature[9] <= 0.1270161271095276) {
													if (feature[30] <= 305.0) {
														return 0.0;
													} else {
														return 0.1;
													}
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[6] <= -45.0) {
												return 0.75;
											} else {
												return 0.0;
											}
										}
									} else {
										if (feature[6] <= 0.5) {
											if (feature[22] <= -0.5) {
												if (feature[13] <= 9.5) {
													if (feature[33] <= 8.5) {
														return 0.01107011070110701;
													} else {
														return 0.0;
													}
												} else {
													if (feature[13] <= 24.5) {
														return 0.0;
													} else {
														return 0.0006598482349059716;
													}
												}
											} else {
												if (feature[35] <= 9672.0) {
													return 0.6666666666666666;
												} else {
													return 0.0;
												}
											}
										} else {
											if (feature[30] <= 865.0) {
												if (feature[6] <= 2.5) {
													if (feature[14] <= 6.5) {
														return 0.04020100502512563;
													} else {
														return 0.3333333333333333;
													}
												} else {
													if (feature[35] <= 9979.5) {
														return 0.006172839506172839;
													} else {
														return 0.019862917890614073;
													}
												}
											} else {
												return 1.0;
											}
										}
									}
								}
							} else {
								if (feature[21] <= -1000.5) {
									if (feature[11] <= 0.5954545438289642) {
										if (feature[15] <= 0.0031668745214119554) {
											if (feature[13] <= 79.5) {
												return 0.0;
											} else {
												if (feature[10] <= 0.025641025975346565) {
													return 1.0;
												} else {
													if (feature[33] <= 4.5) {
														return 0.3333333333333333;
													} else {
														return 0.0;
													}
												}
											}
										} else {
											if (feature[34] <= 6.0) {
												if (feature[15] <= 0.15600139647722244) {
													return 0.0;
												} else {
													if (feature[18] <= 0.24951224774122238) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[35] <= 9747.0) {
											return 1.0;
										} else {
											if (feature[11] <= 0.6904762089252472) {
												if (feature[38] <= 0.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											} else {
												return 0.0;
											}
										}
									}
								} else {
									if (feature[32] <= 1.5) {
										if (feature[18] <= 0.933510035276413) {
											if (feature[18] <= 0.4324082136154175) {
												if (feature[35] <= 9996.5) {
													if (feature[32] <= -17118.0) {
														return 0.014285714285714285;
													} else {
														return 8.094871898652204e-05;
													}
												} else {
													if (feature[32] <= -1967.5) {
														return 0.04225352112676056;
													} else {
														return 0.0010573059843518714;
													}
												}
											} else {
												if (feature[18] <= 0.43393124639987946) {
													return 1.0;
												} else {
													if (feature[18] <= 0.44024769961833954) {
														return 0.3333333333333333;
													} else {
														return 0.0024390243902439024;
													}
												}
											}
										} else {
											return 0.5;
										}
									} else {
										if (feature[35] <= 9992.5) {
											if (feature[24] <= 1.5) {
												if (feature[9] <= 0.45993590354919434) {
													if (feature[18] <= 0.3620460629463196) {
														return 0.005068388530167326;
													} else {
														return 0.06611570247933884;
													}
												} else {
													if (feature[13] <= 14.5) {
														return 0.6666666666666666;
													} else {
														return 0.02186878727634195;
													}
												}
											} else {
												if (feature[33] <= 4.5) {
													if (feature[35] <= 9960.5) {
														return 0.007380073800738007;
													} else {
														return 0.017844396859386154;
													}
												} else {
													if (feature[6] <= 69.5) {
														return 0.0038194935634460318;
													} else {
														return 0.0008830744071954211;
													}
												}
											}
										} else {
											if (feature[4] <= 0.5) {
												if (feature[35] <= 9993.5) {
													if (feature[12] <= 0.2613636404275894) {
														return 0.009174311926605505;
													} else {
														return 0.14285714285714285;
													}
												} else {
													if (feature[13] <= 133.0) {
														return 0.005037037037037037;
													} else {
														return 0.07692307692307693;
													}
												}
											} else {
												if (feature[33] <= 4.5) {
													if (feature[32] <= 7.5) {
														return 0.10526315789473684;
													} else {
														return 1.0;
													}
												} else {
													if (feature[2] <= 0.5) {
														return 0.012830382345393894;
													} else {
														return 0.09561752988047809;
													}
												}
											}
										}
									}
								}
							}
						} else {
							if (feature[17] <= 0.0007026802049949765) {
								if (feature[33] <= 3.5) {
									return 1.0;
								} else {
									if (feature[30] <= 380.0) {
										if (feature[18] <= 0.6909284293651581) {
											if (feature[20] <= 0.002299999901879346) {
												if (feature[17] <= 0.0006910132651682943) {
													if (feature[33] <= 25.5) {
														return 0.05172413793103448;
													} else {
														return 0.5;
													}
												} else {
													return 1.0;
												}
											} else {
												if (feature[33] <= 13.5) {
													return 0.0;
												} else {
													return 1.0;
												}
											}
										} else {
											if (feature[38] <= 0.5) {
												return 0.0;
											} else {
												if (feature[1] <= 0.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											}
										}
									} else {
										return 1.0;
									}
								}
							} else {
								if (feature[24] <= 2.5) {
									if (feature[33] <= 9.5) {
										if (feature[31] <= 2.5) {
											return 0.0;
										} else {
											if (feature[34] <= 5.0) {
												return 0.0;
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[15] <= 0.4570131152868271) {
											return 0.0;
										} else {
											if (feature[15] <= 0.4631139785051346) {
												return 1.0;
											} else {
												if (feature[30] <= 35.0) {
													if (feature[13] <= 20.0) {
														return 0.5;
													} else {
														return 0.13333333333333333;
													}
												} else {
													return 0.0;
												}
											}
										}
									}
								} else {
									return 1.0;
								}
							}
						}
					} else {
						if (feature[15] <= 0.11276865750551224) {
							if (feature[27] <= 2.75) {
								if (feature[30] <= 0.5) {
									if (feature[13] <= 8.5) {
										if (feature[26] <= 0.05714285932481289) {
											if (feature[25] <= 0.115079365670681) {
												if (feature[23] <= 1.0) {
													return 0.0;
												} else {
													return 1.0;
												}
											} else {
												return 0.0;
											}
										} else {
											if (feature[23] <= 1.75) {
												if (feature[24] <= 1.5) {
													if (feature[25] <= 0.625) {
														return 0.6;
													} else {
														return 1.0;
													}
												} else {
													if (feature[26] <= 0.07500000298023224) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[33] <= 18.0) {
													if (feature[34] <= 3.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													return 1.0;
												}
											}
										}
									} else {
										if (feature[9] <= 0.8263888955116272) {
											if (feature[33] <= 26.5) {
												if (feature[22] <= -1076.0) {
													if (feature[14] <= 1.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												} else {
													if (feature[33] <= 6.5) {
														return 0.5;
													} else {
														return 0.058426966292134834;
													}
												}
											} else {
												if (feature[8] <= 0.18333333730697632) {
													if (feature[22] <= -1001.0) {
														return 0.3333333333333333;
													} else {
														return 0.0;
													}
												} else {
													if (feature[22] <= -1046.0) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[8] <= 0.8333333432674408) {
												return 1.0;
											} else {
												return 0.0;
											}
										}
									}
								} else {
									if (feature[18] <= 0.07262730598449707) {
										if (feature[27] <= 1.9166666865348816) {
											if (feature[21] <= -1000.5) {
												if (feature[21] <= -1302.5) {
													return 1.0;
												} else {
													if (feature[26] <= 0.4166666716337204) {
														return 0.09006928406466513;
													} else {
														return 1.0;
													}
												}
											} else {
												if (feature[35] <= 9995.5) {
													if (feature[36] <= 0.5) {
														return 0.01771162481290537;
													} else {
														return 0.004217956443143669;
													}
												} else {
													if (feature[30] <= 3.0) {
														return 0.1181640625;
													} else {
														return 0.0389760147601476;
													}
												}
											}
										} else {
											if (feature[30] <= 7.0) {
												if (feature[22] <= -71.5) {
													return 0.0;
												} else {
													if (feature[22] <= 2.5) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												return 0.0;
											}
										}
									} else {
										if (feature[9] <= 0.32575757801532745) {
											if (feature[33] <= 11.5) {
												if (feature[12] <= 0.3095238208770752) {
													if (feature[17] <= 1.304120996792335e-05) {
														return 0.2804878048780488;
													} else {
														return 0.06153846153846154;
													}
												} else {
													if (feature[17] <= 0.00023759227406117134) {
														return 1.0;
													} else {
														return 0.0;
													}
												}
											} else {
												if (feature[14] <= 4.5) {
													if (feature[38] <= 0.5) {
														return 0.013297872340425532;
													} else {
														return 0.11267605633802817;
													}
												} else {
													if (feature[18] <= 0.2453249767422676) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[18] <= 0.1571035236120224) {
												if (feature[18] <= 0.07702726125717163) {
													return 1.0;
												} else {
													return 0.0;
												}
											} else {
												if (feature[12] <= 0.0972222238779068) {
													if (feature[33] <= 19.0) {
														return 0.8888888888888888;
													} else {
														return 0.0;
													}
												} else {
													if (feature[35] <= 9733.0) {
														return 1.0;
													} else {
														return 0.10526315789473684;
													}
												}
											}
										}
									}
								}
							} else {
								if (feature[30] <= 5.5) {
									return 1.0;
								} else {
									return 0.0;
								}
							}
						} else {
							if (feature[18] <= 0.2994926869869232) {
								if (feature[15] <= 0.11532710492610931) {
									if (feature[22] <= -1001.0) {
										return 1.0;
									} else {
										return 0.0;
									}
								} else {
									if (feature[11] <= 0.7361111044883728) {
										if (feature[10] <= 0.4145299196243286) {
											if (feature[33] <= 4.5) {
												return 1.0;
											} else {
												if (feature[15] <= 0.4676455110311508) {
													if (feature[25] <= 0.75) {
														return 0.09181141439205956;
													} else {
														return 0.75;
													}
												} else {
													if (feature[11] <= 0.16233766824007034) {
														return 0.0;
													} else {
														return 1.0;
													}
												}
											}
										} else {
											if (feature[30] <= 269.5) {
												if (feature[34] <= 1.5) {
													return 1.0;
												} else {
													return 0.0;
												}
											} else {
												return 1.0;
											}
										}
									} else {
										if (feature[15] <= 0.20239818841218948) {
											if (feature[17] <= 0.33959513902664185) {
												return 0.0;
											} else {
												return 1.0;
											}
										} else {
											if (feature[15] <= 0.40187598764896393) {
												if (feature[5] <= 0.5) {
													return 0.0;
												} else {
													if (feature[22] <= -500.5) {
														return 0.96;
													} else {
														return 0.0;
													}
												}
											} else {
												return 0.0;
											}
										}
									}
								}
							} else {
								if (feature[36] <= 0.5) {
									if (feature[25] <= 0.1527777835726738) {
										if (feature[10] <= 0.01785714365541935) {
											return 1.0;
										} else {
											return 0.0;
										}
									} else {
										if (feature[15] <= 0.2506366893649101) {
											return 0.0;
										} else {
											if (feature[2] <= 0.5) {
												if (feature[23] <= 0.75) {
													if (feature[11] <= 0.15037593990564346) {
														return 0.8666666666666667;
													} else {
														return 0.0;
													}
												} else {
													return 1.0;
												}
											} else {
												return 0.0;
											}
										}
									}
								} else {
									return 0.0;
								}
							}
						}
					}
				}
			}
		}
	}
}
