package com.jetbrains.completion.ranker.model.php;

public class Tree19 {
    /**
     * Evaluates this decision tree of the PHP completion ranking model and returns the value of the reached leaf.
     */
    public static double calcTree(double[] features) {
        if (features[35] <= 9549.5) {
            if (features[17] <= 0.0001719168940326199) {
                if (features[3] <= 0.5) {
                    if (features[7] <= 0.5) {
                        if (features[26] <= 0.6904762089252472) {
                            if (features[26] <= 0.38750000298023224) {
                                if (features[21] <= -1152.5) {
                                    if (features[0] <= 0.5) {
                                        if (features[10] <= 0.5984127223491669) {
                                            if (features[8] <= 0.7083333432674408) {
                                                if (features[33] <= 18.5) {
                                                    if (features[6] <= 30.0) {
                                                        return 0.8305785123966942;
                                                    }
                                                    return 0.26153846153846155;
                                                }
                                                if (features[15] <= 6.851804755569901e-05) {
                                                    return 0.3448275862068966;
                                                }
                                                return 0.8636363636363636;
                                            }
                                            if (features[24] <= 0.5) {
                                                if (features[39] <= 0.5) {
                                                    return 0.0;
                                                }
                                                return 1.0;
                                            }
                                            if (features[13] <= 208.5) {
                                                return 0.96;
                                            }
                                            return 0.0;
                                        }
                                        if (features[19] <= 0.5) {
                                            if (features[6] <= 0.5) {
                                                return 0.0;
                                            }
                                            return 1.0;
                                        }
                                        if (features[10] <= 0.9236842095851898) {
                                            if (features[13] <= 18.5) {
                                                return 1.0;
                                            }
                                            return 0.0;
                                        }
                                        if (features[30] <= 255.0) {
                                            return 1.0;
                                        }
                                        return 0.0;
                                    }
                                    if (features[12] <= 0.36944444477558136) {
                                        if (features[11] <= 0.05756578966975212) {
                                            if (features[32] <= 1.5) {
                                                return 0.0;
                                            }
                                            if (features[6] <= 1.5) {
                                                return 0.0;
                                            }
                                            return 0.75;
                                        }
                                        if (features[33] <= 4.5) {
                                            return 1.0;
                                        }
                                        if (features[13] <= 81.0) {
                                            return 0.011235955056179775;
                                        }
                                        return 0.4;
                                    }
                                    if (features[13] <= 19.5) {
                                        return 1.0;
                                    }
                                    if (features[11] <= 0.9807692170143127) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[6] <= 24.5) {
                                    if (features[33] <= 5.5) {
                                        if (features[0] <= 0.5) {
                                            if (features[11] <= 0.7083333432674408) {
                                                if (features[6] <= -0.5) {
                                                    return 0.022367536515308928;
                                                }
                                                return 0.18677114542521317;
                                            }
                                            if (features[8] <= 0.4166666716337204) {
                                                return 0.18183453237410072;
                                            }
                                            return 0.3433179723502304;
                                        }
                                        if (features[8] <= 0.75) {
                                            if (features[22] <= -1.5) {
                                                return 0.0021729682746631897;
                                            }
                                            return 0.012250830564784054;
                                        }
                                        if (features[15] <= 8.642224202048965e-05) {
                                            return 0.02843601895734597;
                                        }
                                        return 0.21052631578947367;
                                    }
                                    if (features[6] <= 0.5) {
                                        if (features[22] <= -1146.0) {
                                            if (features[15] <= 3.937795372621622e-05) {
                                                return 0.037559618441971386;
                                            }
                                            return 0.11795774647887323;
                                        }
                                        if (features[32] <= -8771.5) {
                                            return 0.8333333333333334;
                                        }
                                        return 0.006281233494494779;
                                    }
                                    if (features[6] <= 3.5) {
                                        if (features[0] <= 0.5) {
                                            return 0.320467518347377;
                                        }
                                        return 0.019614772928079165;
                                    }
                                    if (features[22] <= -1150.5) {
                                        return 0.25806451612903225;
                                    }
                                    return 0.042090291313280306;
                                }
                                if (features[18] <= 0.4002905637025833) {
                                    if (features[25] <= 0.3194444477558136) {
                                        if (features[2] <= 0.5) {
                                            if (features[8] <= 0.7321428656578064) {
                                                return 0.008499237320094786;
                                            }
                                            return 0.10945945945945947;
                                        }
                                        if (features[22] <= -1095.5) {
                                            return 0.24334600760456274;
                                        }
                                        return 0.044340535311189935;
                                    }
                                    if (features[2] <= 0.5) {
                                        if (features[6] <= 84.5) {
                                            return 0.12292490118577075;
                                        }
                                        return 0.025258141382049244;
                                    }
                                    if (features[11] <= 0.6449579894542694) {
                                        return 0.40752351097178685;
                                    }
                                    return 0.052795031055900624;
                                }
                                if (features[27] <= 0.5) {
                                    if (features[10] <= 0.0373737383633852) {
                                        if (features[11] <= 0.12916667014360428) {
                                            return 0.0;
                                        }
                                        return 0.4444444444444444;
                                    }
                                    if (features[22] <= -0.5) {
                                        return 0.0;
                                    }
                                    return 0.8888888888888888;
                                }
                                if (features[35] <= 8999.5) {
                                    if (features[17] <= 0.00014172210649121553) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                return 0.0;
                            }
                            if (features[6] <= 24.5) {
                                if (features[24] <= 1.5) {
                                    if (features[2] <= 0.5) {
                                        if (features[39] <= 0.5) {
                                            if (features[6] <= 0.5) {
                                                if (features[10] <= 0.20416666567325592) {
                                                    return 0.024154589371980676;
                                                }
                                                return 0.20634920634920634;
                                            }
                                            if (features[31] <= 1.0) {
                                                return 0.24644549763033174;
                                            }
                                            return 0.11550632911392406;
                                        }
                                        if (features[16] <= 0.5) {
                                            if (features[10] <= 0.1875) {
                                                return 0.20689655172413793;
                                            }
                                            return 1.0;
                                        }
                                        if (features[13] <= 14.0) {
                                            return 0.0;
                                        }
                                        return 0.7166666666666667;
                                    }
                                    if (features[19] <= 0.5) {
                                        if (features[16] <= 0.5) {
                                            if (features[21] <= -500.5) {
                                                return 0.6666666666666666;
                                            }
                                            return 0.08450704225352113;
                                        }
                                        return 1.0;
                                    }
                                    if (features[11] <= 0.9000000059604645) {
                                        if (features[30] <= 30.0) {
                                            return 0.1935483870967742;
                                        }
                                        return 0.7159090909090909;
                                    }
                                    if (features[6] <= -1.0) {
                                        return 1.0;
                                    }
                                    return 0.03225806451612903;
                                }
                                if (features[28] <= 0.5) {
                                    if (features[23] <= 1.75) {
                                        if (features[6] <= 0.5) {
                                            if (features[13] <= 17.5) {
                                                return 0.15282051282051282;
                                            }
                                            return 0.03708609271523179;
                                        }
                                        if (features[21] <= -1153.5) {
                                            return 0.9743589743589743;
                                        }
                                        return 0.46682417798779285;
                                    }
                                    if (features[10] <= 0.6055555641651154) {
                                        if (features[0] <= 0.5) {
                                            return 0.4505851755526658;
                                        }
                                        return 0.0;
                                    }
                                    if (features[6] <= 0.5) {
                                        return 0.046153846153846156;
                                    }
                                    return 0.2885572139303483;
                                }
                                if (features[19] <= 0.5) {
                                    if (features[16] <= 0.5) {
                                        if (features[15] <= 0.30621229112148285) {
                                            return 0.0997624703087886;
                                        }
                                        return 1.0;
                                    }
                                    if (features[13] <= 14.5) {
                                        return 0.2;
                                    }
                                    return 0.5882352941176471;
                                }
                                if (features[2] <= 0.5) {
                                    if (features[6] <= 0.5) {
                                        return 0.09019607843137255;
                                    }
                                    return 0.3617269544924154;
                                }
                                if (features[11] <= 0.9285714328289032) {
                                    return 0.6406926406926406;
                                }
                                return 0.18181818181818182;
                            }
                            if (features[8] <= 0.7750000059604645) {
                                if (features[6] <= 72.5) {
                                    if (features[18] <= 3.4047715189444716e-06) {
                                        if (features[2] <= 0.5) {
                                            if (features[21] <= -1002.0) {
                                                return 0.6119402985074627;
                                            }
                                            return 0.1867132867132867;
                                        }
                                        if (features[36] <= 0.5) {
                                            return 0.5393258426966292;
                                        }
                                        return 0.0;
                                    }
                                    if (features[21] <= -1202.5) {
                                        return 1.0;
                                    }
                                    if (features[13] <= 140.0) {
                                        return 0.08783783783783784;
                                    }
                                    return 0.8888888888888888;
                                }
                                if (features[15] <= 0.01139511913061142) {
                                    if (features[1] <= 0.5) {
                                        if (features[18] <= 0.005904362769797444) {
                                            return 0.058312815861085915;
                                        }
                                        return 0.3383458646616541;
                                    }
                                    if (features[15] <= 0.0006694368421449326) {
                                        return 0.21296296296296297;
                                    }
                                    return 0.825;
                                }
                                if (features[15] <= 0.30341318249702454) {
                                    if (features[9] <= 0.5250626802444458) {
                                        return 0.18729641693811075;
                                    }
                                    return 0.8;
                                }
                                return 1.0;
                            }
                            if (features[18] <= 0.00012420304119586945) {
                                if (features[13] <= 41.5) {
                                    if (features[12] <= 0.009803921915590763) {
                                        if (features[21] <= 0.5) {
                                            return 0.5;
                                        }
                                        return 0.0;
                                    }
                                    if (features[12] <= 0.07453703880310059) {
                                        return 1.0;
                                    }
                                    return 0.4864864864864865;
                                }
                                if (features[15] <= 4.764832851833489e-06) {
                                    if (features[30] <= 295.0) {
                                        return 0.14084507042253522;
                                    }
                                    return 0.5789473684210527;
                                }
                                if (features[6] <= 53.0) {
                                    return 0.85;
                                }
                                return 0.21052631578947367;
                            }
                            if (features[0] <= 0.5) {
                                if (features[6] <= 33.5) {
                                    if (features[17] <= 0.0001018850762193324) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[28] <= 0.5) {
                            if (features[6] <= -4.5) {
                                if (features[6] <= -23.5) {
                                    if (features[24] <= 3.5) {
                                        if (features[12] <= 0.5625) {
                                            if (features[13] <= 9.5) {
                                                if (features[15] <= 6.613025834667496e-05) {
                                                    return 0.15165876777251186;
                                                }
                                                return 0.5882352941176471;
                                            }
                                            if (features[2] <= 0.5) {
                                                return 0.06129807692307692;
                                            }
                                            return 0.6;
                                        }
                                        if (features[33] <= 1.5) {
                                            if (features[6] <= -209.0) {
                                                return 0.0;
                                            }
                                            return 0.5;
                                        }
                                        if (features[18] <= 3.1108320399653167e-05) {
                                            return 1.0;
                                        }
                                        return 0.0;
                                    }
                                    if (features[13] <= 16.0) {
                                        if (features[12] <= 0.015625) {
                                            if (features[33] <= 12.5) {
                                                return 0.8888888888888888;
                                            }
                                            return 0.0;
                                        }
                                        if (features[14] <= 0.5) {
                                            return 1.0;
                                        }
                                        return 0.3125;
                                    }
                                    if (features[33] <= 27.5) {
                                        if (features[13] <= 26.0) {
                                            return 0.21052631578947367;
                                        }
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[13] <= 14.5) {
                                    if (features[24] <= 2.5) {
                                        if (features[12] <= 0.3273809552192688) {
                                            if (features[33] <= 6.5) {
                                                return 0.45918367346938777;
                                            }
                                            return 0.13043478260869565;
                                        }
                                        if (features[32] <= 2.5) {
                                            return 0.8181818181818182;
                                        }
                                        return 0.0;
                                    }
                                    if (features[0] <= 0.5) {
                                        if (features[35] <= 9310.5) {
                                            return 0.7421875;
                                        }
                                        return 0.16666666666666666;
                                    }
                                    return 0.0;
                                }
                                if (features[23] <= 5.5) {
                                    if (features[14] <= 4.5) {
                                        if (features[18] <= 0.0008915169164538383) {
                                            return 0.09533898305084745;
                                        }
                                        return 0.8571428571428571;
                                    }
                                    if (features[11] <= 0.0416666679084301) {
                                        return 0.6857142857142857;
                                    }
                                    return 0.11764705882352941;
                                }
                                if (features[34] <= 2.5) {
                                    if (features[12] <= 0.47727273404598236) {
                                        return 0.9473684210526315;
                                    }
                                    return 0.0;
                                }
                                return 0.0;
                            }
                            if (features[24] <= 2.5) {
                                if (features[33] <= 4.5) {
                                    if (features[22] <= -1152.5) {
                                        if (features[6] <= 26.5) {
                                            if (features[30] <= 5.5) {
                                                return 0.0;
                                            }
                                            return 0.8576437587657784;
                                        }
                                        if (features[30] <= 20.0) {
                                            return 0.7450980392156863;
                                        }
                                        return 0.41414141414141414;
                                    }
                                    if (features[10] <= 0.00657894741743803) {
                                        if (features[6] <= 15.5) {
                                            return 0.8300395256916996;
                                        }
                                        return 0.4642516682554814;
                                    }
                                    if (features[8] <= 0.75) {
                                        return 0.48866498740554154;
                                    }
                                    return 0.7706146926536732;
                                }
                                if (features[6] <= 13.5) {
                                    if (features[10] <= 0.019294990226626396) {
                                        if (features[21] <= -1152.5) {
                                            return 1.0;
                                        }
                                        return 0.7143290831815422;
                                    }
                                    if (features[21] <= -1152.5) {
                                        return 0.9777777777777777;
                                    }
                                    return 0.5621890547263682;
                                }
                                if (features[11] <= 0.9444444477558136) {
                                    if (features[18] <= 0.0003269878652645275) {
                                        return 0.2566326530612245;
                                    }
                                    return 0.74;
                                }
                                if (features[13] <= 16.5) {
                                    return 0.684931506849315;
                                }
                                return 0.37058823529411766;
                            }
                            if (features[33] <= 4.5) {
                                if (features[6] <= 0.5) {
                                    if (features[17] <= 0.00012292898463783786) {
                                        if (features[10] <= 0.5721153914928436) {
                                            return 0.7734375;
                                        }
                                        return 0.06666666666666667;
                                    }
                                    return 0.0;
                                }
                                if (features[32] <= 2.5) {
                                    if (features[23] <= 1.5) {
                                        return 0.0;
                                    }
                                    return 0.9503448275862069;
                                }
                                if (features[14] <= 3.5) {
                                    return 0.8960714285714285;
                                }
                                return 0.8343245539507221;
                            }
                            if (features[32] <= 1.5) {
                                if (features[6] <= 140.0) {
                                    if (features[22] <= -1152.5) {
                                        return 0.9438596491228071;
                                    }
                                    return 0.8425655976676385;
                                }
                                if (features[11] <= 0.7979798018932343) {
                                    return 0.22727272727272727;
                                }
                                return 0.7272727272727273;
                            }
                            if (features[6] <= 11.5) {
                                if (features[9] <= 0.39230769872665405) {
                                    return 0.821409214092141;
                                }
                                return 0.7262773722627737;
                            }
                            if (features[6] <= 132.5) {
                                return 0.573744769874477;
                            }
                            return 0.3465346534653465;
                        }
                        if (features[13] <= 14.5) {
                            if (features[28] <= 2.5) {
                                if (features[22] <= -1196.5) {
                                    return 1.0;
                                }
                                if (features[1] <= 0.5) {
                                    if (features[13] <= 13.5) {
                                        if (features[18] <= 0.0007950141443870962) {
                                            return 0.02357207615593835;
                                        }
                                        return 0.29411764705882354;
                                    }
                                    if (features[34] <= 9.5) {
                                        return 0.1125;
                                    }
                                    return 1.0;
                                }
                                if (features[33] <= 6.5) {
                                    if (features[18] <= 2.732585016929079e-06) {
                                        return 0.45454545454545453;
                                    }
                                    return 0.07407407407407407;
                                }
                                return 0.0;
                            }
                            if (features[6] <= -12.0) {
                                return 0.0;
                            }
                            if (features[11] <= 0.24038461595773697) {
                                if (features[31] <= 2.5) {
                                    if (features[18] <= 0.007664905569981784) {
                                        return 0.5238095238095238;
                                    }
                                    return 0.0;
                                }
                                if (features[6] <= 56.0) {
                                    return 0.6428571428571429;
                                }
                                return 0.9444444444444444;
                            }
                            if (features[18] <= 0.0003437164341448806) {
                                if (features[12] <= 0.17424242943525314) {
                                    return 0.3333333333333333;
                                }
                                return 0.08771929824561403;
                            }
                            if (features[33] <= 24.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[23] <= 2.5) {
                            if (features[39] <= 0.5) {
                                if (features[18] <= 0.10156185925006866) {
                                    if (features[14] <= 3.5) {
                                        if (features[28] <= 1.5) {
                                            return 0.20556745182012848;
                                        }
                                        return 0.38626609442060084;
                                    }
                                    if (features[30] <= 0.5) {
                                        return 0.65;
                                    }
                                    return 0.07356948228882834;
                                }
                                return 1.0;
                            }
                            if (features[38] <= 0.5) {
                                if (features[34] <= 4.5) {
                                    if (features[30] <= 125.0) {
                                        return 0.54;
                                    }
                                    return 0.9029126213592233;
                                }
                                if (features[33] <= 8.0) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[14] <= 4.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[2] <= 0.5) {
                            if (features[18] <= 1.0024586174495198e-06) {
                                if (features[6] <= 0.5) {
                                    if (features[16] <= 0.5) {
                                        return 1.0;
                                    }
                                    return 0.13333333333333333;
                                }
                                if (features[14] <= 2.5) {
                                    return 0.8020833333333334;
                                }
                                return 0.5283018867924528;
                            }
                            if (features[18] <= 6.270102676353417e-05) {
                                if (features[6] <= 99.0) {
                                    return 0.42857142857142855;
                                }
                                return 0.12403100775193798;
                            }
                            if (features[9] <= 0.046315789222717285) {
                                return 0.7151162790697675;
                            }
                            return 0.4294478527607362;
                        }
                        if (features[22] <= -1151.0) {
                            if (features[18] <= 0.19881386309862137) {
                                if (features[14] <= 1.5) {
                                    return 0.0;
                                }
                                return 0.8975903614457831;
                            }
                            if (features[34] <= 2.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[34] <= 4.5) {
                            if (features[12] <= 0.30877193808555603) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[1] <= 0.5) {
                        if (features[19] <= 0.5) {
                            if (features[26] <= 0.6458333432674408) {
                                if (features[26] <= 0.4880952388048172) {
                                    if (features[8] <= 0.6515151560306549) {
                                        if (features[18] <= 0.3037756532430649) {
                                            if (features[18] <= 0.039529310539364815) {
                                                if (features[0] <= 0.5) {
                                                    return 0.016196120654390037;
                                                }
                                                return 0.0015260902741092916;
                                            }
                                            if (features[25] <= 0.2361111119389534) {
                                                return 0.04019364290719154;
                                            }
                                            return 0.09725618038576474;
                                        }
                                        if (features[9] <= 0.2970588356256485) {
                                            if (features[0] <= 0.5) {
                                                return 0.21141439205955334;
                                            }
                                            return 0.04378698224852071;
                                        }
                                        if (features[15] <= 0.40192267298698425) {
                                            return 0.35509138381201044;
                                        }
                                        return 0.9130434782608695;
                                    }
                                    if (features[18] <= 0.18294259905815125) {
                                        if (features[9] <= 0.6079192459583282) {
                                            if (features[15] <= 0.14135807007551193) {
                                                return 0.030726256983240222;
                                            }
                                            return 0.4166666666666667;
                                        }
                                        if (features[27] <= 0.75) {
                                            return 0.10398749022673964;
                                        }
                                        return 0.2457831325301205;
                                    }
                                    if (features[8] <= 0.7321428656578064) {
                                        if (features[17] <= 8.401996819884516e-05) {
                                            return 0.22727272727272727;
                                        }
                                        return 1.0;
                                    }
                                    if (features[9] <= 0.9838709533214569) {
                                        return 0.863013698630137;
                                    }
                                    return 0.4117647058823529;
                                }
                                if (features[9] <= 0.7211111187934875) {
                                    if (features[18] <= 0.06534126400947571) {
                                        if (features[39] <= 0.5) {
                                            if (features[18] <= 0.0016970739234238863) {
                                                return 0.037879044553616806;
                                            }
                                            return 0.0948269215943258;
                                        }
                                        if (features[22] <= -1121.5) {
                                            return 0.12962962962962962;
                                        }
                                        return 0.5045662100456622;
                                    }
                                    if (features[18] <= 0.3468950241804123) {
                                        if (features[10] <= 0.1417410746216774) {
                                            return 0.22465386333184456;
                                        }
                                        return 0.4797979797979798;
                                    }
                                    if (features[12] <= 0.21022727340459824) {
                                        return 0.5024232633279483;
                                    }
                                    return 0.8095238095238095;
                                }
                                if (features[18] <= 0.3573823571205139) {
                                    if (features[10] <= 0.8776223957538605) {
                                        if (features[30] <= 0.5) {
                                            return 0.5529411764705883;
                                        }
                                        return 0.26697530864197533;
                                    }
                                    if (features[13] <= 38.0) {
                                        return 0.9107142857142857;
                                    }
                                    return 0.0;
                                }
                                if (features[25] <= 0.75) {
                                    if (features[35] <= 9524.5) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                return 0.0;
                            }
                            if (features[24] <= 1.5) {
                                if (features[34] <= 2.5) {
                                    if (features[37] <= 0.5) {
                                        if (features[18] <= 0.028477330692112446) {
                                            if (features[18] <= 0.00022419534070650116) {
                                                return 0.10703988467083134;
                                            }
                                            return 0.25925925925925924;
                                        }
                                        if (features[30] <= 0.5) {
                                            return 0.719932716568545;
                                        }
                                        return 0.5724346076458753;
                                    }
                                    if (features[15] <= 0.0009121365728788078) {
                                        if (features[33] <= 2.5) {
                                            return 0.3090909090909091;
                                        }
                                        return 0.022857142857142857;
                                    }
                                    if (features[11] <= 0.18333333730697632) {
                                        return 0.39473684210526316;
                                    }
                                    return 1.0;
                                }
                                if (features[30] <= 0.5) {
                                    if (features[18] <= 0.013303049840033054) {
                                        if (features[35] <= 9545.5) {
                                            return 0.08345070422535211;
                                        }
                                        return 1.0;
                                    }
                                    if (features[18] <= 0.06192082539200783) {
                                        return 0.4378947368421053;
                                    }
                                    return 0.6513317191283293;
                                }
                                if (features[33] <= 5.5) {
                                    if (features[18] <= 0.003601962234824896) {
                                        return 0.04362132180125975;
                                    }
                                    return 0.4812433011789925;
                                }
                                if (features[18] <= 0.008318593259900808) {
                                    return 0.011161991986262164;
                                }
                                return 0.21068249258160238;
                            }
                            if (features[22] <= -1151.5) {
                                if (features[37] <= 0.5) {
                                    if (features[33] <= 5.5) {
                                        if (features[24] <= 2.5) {
                                            return 0.6871622608441653;
                                        }
                                        return 0.8992718446601942;
                                    }
                                    if (features[18] <= 0.017313746735453606) {
                                        return 0.33454876937101186;
                                    }
                                    return 0.6857221006564551;
                                }
                                if (features[23] <= 2.5) {
                                    if (features[15] <= 0.0009305699495598674) {
                                        return 0.11725975858284998;
                                    }
                                    return 0.6597510373443983;
                                }
                                if (features[22] <= -1152.5) {
                                    return 0.21451033243486073;
                                }
                                return 0.4952751528627015;
                            }
                            if (features[5] <= 0.5) {
                                if (features[4] <= 0.5) {
                                    if (features[28] <= 1.5) {
                                        return 0.006683375104427736;
                                    }
                                    return 0.08917977817900438;
                                }
                                if (features[37] <= 0.5) {
                                    return 0.40809248554913297;
                                }
                                return 0.046153846153846156;
                            }
                            if (features[18] <= 5.7462340919300914e-05) {
                                if (features[4] <= 0.5) {
                                    return 0.05434782608695652;
                                }
                                return 0.5;
                            }
                            if (features[36] <= 0.5) {
                                return 0.0;
                            }
                            return 0.6861313868613139;
                        }
                        if (features[26] <= 0.7071428596973419) {
                            if (features[8] <= 0.6076923310756683) {
                                if (features[39] <= 0.5) {
                                    if (features[2] <= 0.5) {
                                        if (features[35] <= 3541.5) {
                                            if (features[30] <= 0.5) {
                                                return 0.006584750144469114;
                                            }
                                            return 0.00062089905847136;
                                        }
                                        if (features[22] <= -1101.5) {
                                            return 0.05042418968892756;
                                        }
                                        return 0.00905592030790129;
                                    }
                                    if (features[22] <= -1139.5) {
                                        if (features[13] <= 13.5) {
                                            return 0.02181818181818182;
                                        }
                                        return 0.3543228385807096;
                                    }
                                    if (features[38] <= 0.5) {
                                        return 0.024790187217559715;
                                    }
                                    return 0.11954261954261955;
                                }
                                if (features[4] <= 0.5) {
                                    if (features[25] <= 0.3273809552192688) {
                                        if (features[11] <= 0.9659090936183929) {
                                            return 0.009925055701843224;
                                        }
                                        return 0.6428571428571429;
                                    }
                                    if (features[11] <= 0.7573529481887817) {
                                        return 0.0823327615780446;
                                    }
                                    return 0.5849056603773585;
                                }
                                if (features[0] <= 0.5) {
                                    if (features[9] <= 0.5358974635601044) {
                                        return 0.2028584601198709;
                                    }
                                    return 0.7023809523809523;
                                }
                                if (features[13] <= 156.5) {
                                    return 0.008784773060029283;
                                }
                                return 1.0;
                            }
                            if (features[22] <= -1152.5) {
                                if (features[9] <= 0.8180147111415863) {
                                    if (features[33] <= 33.0) {
                                        if (features[29] <= 2.5) {
                                            return 0.06907894736842106;
                                        }
                                        return 0.5454545454545454;
                                    }
                                    if (features[23] <= 16.0) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[8] <= 0.9027777910232544) {
                                    if (features[26] <= 0.6833333373069763) {
                                        return 0.7836065573770492;
                                    }
                                    return 0.0;
                                }
                                if (features[15] <= 5.8916519719787175e-05) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[39] <= 0.5) {
                                if (features[30] <= 0.5) {
                                    if (features[22] <= -1151.5) {
                                        return 0.2827906976744186;
                                    }
                                    return 0.07907542579075426;
                                }
                                if (features[2] <= 0.5) {
                                    return 0.02963045167018089;
                                }
                                return 0.43312101910828027;
                            }
                            if (features[9] <= 0.6103239059448242) {
                                if (features[5] <= 0.5) {
                                    return 0.027777777777777776;
                                }
                                return 1.0;
                            }
                            if (features[14] <= 1.5) {
                                return 0.3835616438356164;
                            }
                            return 0.7659574468085106;
                        }
                        if (features[28] <= 0.5) {
                            if (features[30] <= 0.5) {
                                if (features[22] <= -1151.5) {
                                    if (features[24] <= 2.5) {
                                        if (features[33] <= 4.5) {
                                            return 0.7391677391677391;
                                        }
                                        return 0.06474820143884892;
                                    }
                                    if (features[33] <= 4.5) {
                                        return 0.9944500504540867;
                                    }
                                    return 0.1702127659574468;
                                }
                                if (features[9] <= 0.7596153914928436) {
                                    if (features[32] <= 9.0) {
                                        return 0.022727272727272728;
                                    }
                                    return 0.3333333333333333;
                                }
                                if (features[9] <= 0.8166666626930237) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[14] <= 10.5) {
                                if (features[32] <= -61.0) {
                                    if (features[5] <= 0.5) {
                                        return 0.0;
                                    }
                                    return 0.968944099378882;
                                }
                                if (features[22] <= -12.5) {
                                    return 0.004760690300093514;
                                }
                                return 0.14712153518123666;
                            }
                            if (features[5] <= 0.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 1.4965228729124647e-05) {
                            if (features[22] <= -1153.5) {
                                if (features[35] <= 7935.0) {
                                    if (features[2] <= 0.5) {
                                        return 0.21334367726920092;
                                    }
                                    return 0.906832298136646;
                                }
                                if (features[26] <= 0.9166666567325592) {
                                    return 0.18181818181818182;
                                }
                                return 0.7260726072607261;
                            }
                            if (features[38] <= 0.5) {
                                if (features[28] <= 2.5) {
                                    return 0.008092097956319693;
                                }
                                return 0.05087694682194472;
                            }
                            if (features[32] <= 2.5) {
                                return 0.07467822097616923;
                            }
                            return 0.25888921539817805;
                        }
                        if (features[22] <= -1142.0) {
                            if (features[23] <= 1.5) {
                                if (features[33] <= 3.5) {
                                    return 0.6422764227642277;
                                }
                                return 0.26545454545454544;
                            }
                            if (features[27] <= 1.5) {
                                return 0.7793952967525196;
                            }
                            return 0.5526315789473685;
                        }
                        if (features[36] <= 0.5) {
                            if (features[33] <= 6.5) {
                                return 0.7096774193548387;
                            }
                            return 0.19148936170212766;
                        }
                        if (features[17] <= 0.00016818306903587654) {
                            return 0.02252252252252252;
                        }
                        return 0.75;
                    }
                    if (features[23] <= 0.75) {
                        if (features[22] <= -0.5) {
                            if (features[22] <= -1151.5) {
                                if (features[18] <= 0.002199231123086065) {
                                    if (features[18] <= 2.774540917016566e-06) {
                                        if (features[2] <= 0.5) {
                                            if (features[12] <= 0.1339285746216774) {
                                                return 0.6363636363636364;
                                            }
                                            return 0.0;
                                        }
                                        return 1.0;
                                    }
                                    if (features[12] <= 0.2083333358168602) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[37] <= 0.5) {
                                    if (features[14] <= 0.5) {
                                        if (features[32] <= 3.5) {
                                            return 0.0;
                                        }
                                        return 1.0;
                                    }
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[25] <= 0.05625000037252903) {
                                if (features[10] <= 0.3266666680574417) {
                                    if (features[0] <= 0.5) {
                                        if (features[39] <= 0.5) {
                                            return 0.00881057268722467;
                                        }
                                        return 0.10526315789473684;
                                    }
                                    if (features[24] <= 9.5) {
                                        return 0.0006513243595310464;
                                    }
                                    return 0.03225806451612903;
                                }
                                if (features[5] <= 0.5) {
                                    if (features[9] <= 0.3798076957464218) {
                                        return 0.2222222222222222;
                                    }
                                    return 0.0;
                                }
                                if (features[4] <= 0.5) {
                                    return 0.8333333333333334;
                                }
                                return 0.0;
                            }
                            if (features[34] <= 3.5) {
                                if (features[22] <= -1000.5) {
                                    if (features[27] <= 0.2916666716337204) {
                                        return 0.52;
                                    }
                                    return 0.09722222222222222;
                                }
                                if (features[11] <= 0.7846153974533081) {
                                    return 0.040880503144654086;
                                }
                                return 0.36363636363636365;
                            }
                            if (features[13] <= 48.5) {
                                return 0.0;
                            }
                            if (features[12] <= 0.12310606241226196) {
                                return 0.0;
                            }
                            return 0.5;
                        }
                        if (features[18] <= 0.8009543418884277) {
                            if (features[2] <= 0.5) {
                                if (features[24] <= 0.5) {
                                    if (features[21] <= -0.5) {
                                        if (features[10] <= 0.2395833358168602) {
                                            return 0.3333333333333333;
                                        }
                                        return 0.9375;
                                    }
                                    if (features[39] <= 0.5) {
                                        return 0.11190541655210338;
                                    }
                                    return 0.35454545454545455;
                                }
                                if (features[14] <= 10.5) {
                                    if (features[13] <= 32.5) {
                                        return 0.2736842105263158;
                                    }
                                    return 0.09223300970873786;
                                }
                                if (features[13] <= 60.0) {
                                    return 0.0;
                                }
                                return 0.8333333333333334;
                            }
                            if (features[19] <= 0.5) {
                                if (features[35] <= 9171.5) {
                                    if (features[21] <= -1026.0) {
                                        return 0.6666666666666666;
                                    }
                                    return 0.034782608695652174;
                                }
                                if (features[18] <= 0.0036785906413570046) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[15] <= 0.0008375436591450125) {
                                if (features[10] <= 0.060661764815449715) {
                                    return 0.40425531914893614;
                                }
                                return 0.7384615384615385;
                            }
                            if (features[30] <= 36.0) {
                                return 0.038461538461538464;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 42.5) {
                            if (features[29] <= 1.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 48.5) {
                            if (features[18] <= 0.8033931255340576) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[33] <= 8.5) {
                        if (features[20] <= 0.06409999914467335) {
                            if (features[30] <= 0.5) {
                                if (features[24] <= 1.5) {
                                    if (features[34] <= 5.5) {
                                        if (features[15] <= 0.00033606636861804873) {
                                            return 0.4911392405063291;
                                        }
                                        return 0.75;
                                    }
                                    if (features[15] <= 0.13053163792937994) {
                                        return 0.014285714285714285;
                                    }
                                    return 1.0;
                                }
                                if (features[33] <= 4.5) {
                                    if (features[33] <= 3.5) {
                                        return 0.6548042704626335;
                                    }
                                    return 0.9065588499550764;
                                }
                                if (features[22] <= -1146.5) {
                                    return 0.7760711398544866;
                                }
                                return 0.14146341463414633;
                            }
                            if (features[37] <= 0.5) {
                                if (features[34] <= 5.5) {
                                    if (features[18] <= 0.0013799439766444266) {
                                        return 0.38836363636363636;
                                    }
                                    return 0.6079295154185022;
                                }
                                if (features[18] <= 1.8263634956383612e-05) {
                                    return 0.1090686274509804;
                                }
                                return 0.30362537764350456;
                            }
                            if (features[13] <= 13.5) {
                                if (features[20] <= 0.0003499999875202775) {
                                    return 0.6880733944954128;
                                }
                                return 0.0;
                            }
                            if (features[14] <= 3.5) {
                                return 0.33212996389891697;
                            }
                            return 0.5286885245901639;
                        }
                        if (features[0] <= 0.5) {
                            if (features[28] <= 1.5) {
                                if (features[13] <= 27.5) {
                                    if (features[35] <= 8353.0) {
                                        return 0.46952595936794583;
                                    }
                                    return 0.18518518518518517;
                                }
                                if (features[10] <= 0.04880952462553978) {
                                    return 0.5925925925925926;
                                }
                                return 0.868421052631579;
                            }
                            if (features[13] <= 4.0) {
                                if (features[11] <= 0.2678571492433548) {
                                    return 0.8333333333333334;
                                }
                                return 0.22807017543859648;
                            }
                            if (features[10] <= 0.22777777910232544) {
                                return 0.8868913857677903;
                            }
                            return 0.55;
                        }
                        return 0.0;
                    }
                    if (features[25] <= 0.6547619104385376) {
                        if (features[4] <= 0.5) {
                            if (features[25] <= 0.39444445073604584) {
                                if (features[24] <= 5.5) {
                                    if (features[18] <= 0.801480770111084) {
                                        return 0.10213414634146341;
                                    }
                                    return 0.8;
                                }
                                if (features[18] <= 0.7445832788944244) {
                                    return 0.012925969447708578;
                                }
                                return 1.0;
                            }
                            if (features[13] <= 8.5) {
                                if (features[28] <= 4.5) {
                                    return 0.41379310344827586;
                                }
                                return 0.9583333333333334;
                            }
                            if (features[36] <= 0.5) {
                                return 0.2648221343873518;
                            }
                            return 0.11556982343499198;
                        }
                        if (features[26] <= 0.19523809850215912) {
                            if (features[19] <= 0.5) {
                                if (features[12] <= 0.040833333507180214) {
                                    return 0.11347517730496454;
                                }
                                return 0.01791044776119403;
                            }
                            if (features[12] <= 0.29572610557079315) {
                                return 0.24193548387096775;
                            }
                            return 0.7894736842105263;
                        }
                        if (features[9] <= 0.5278638005256653) {
                            if (features[19] <= 0.5) {
                                return 0.29958391123439665;
                            }
                            return 0.4834054834054834;
                        }
                        if (features[16] <= 0.5) {
                            return 0.30851063829787234;
                        }
                        return 0.7307692307692307;
                    }
                    if (features[28] <= 2.5) {
                        if (features[13] <= 18.5) {
                            if (features[18] <= 0.05654573254287243) {
                                if (features[15] <= 5.347351179807447e-05) {
                                    return 0.03669724770642202;
                                }
                                return 0.2;
                            }
                            if (features[18] <= 0.4295474588871002) {
                                return 0.8333333333333334;
                            }
                            return 0.0;
                        }
                        if (features[14] <= 1.5) {
                            if (features[36] <= 0.5) {
                                return 0.75;
                            }
                            return 0.44;
                        }
                        if (features[26] <= 0.4166666716337204) {
                            return 0.8333333333333334;
                        }
                        return 0.18947368421052632;
                    }
                    if (features[25] <= 0.9285714328289032) {
                        if (features[20] <= 9.999999747378752e-05) {
                            if (features[4] <= 0.5) {
                                return 0.3103448275862069;
                            }
                            return 0.5809128630705395;
                        }
                        if (features[11] <= 0.21875) {
                            return 0.013888888888888888;
                        }
                        return 0.6666666666666666;
                    }
                    if (features[22] <= -1100.5) {
                        if (features[13] <= 30.5) {
                            return 0.5793103448275863;
                        }
                        return 0.7015706806282722;
                    }
                    if (features[30] <= 3.0) {
                        return 0.18128654970760233;
                    }
                    return 0.868421052631579;
                }
                if (features[22] <= -1103.5) {
                    if (features[28] <= 5.5) {
                        if (features[1] <= 0.5) {
                            if (features[18] <= 0.0013540260843001306) {
                                if (features[14] <= 1.5) {
                                    if (features[24] <= 1.5) {
                                        if (features[32] <= 0.5) {
                                            return 1.0;
                                        }
                                        if (features[5] <= 0.5) {
                                            if (features[26] <= 0.5) {
                                                return 1.0;
                                            }
                                            return 0.05357142857142857;
                                        }
                                        return 1.0;
                                    }
                                    if (features[36] <= 0.5) {
                                        if (features[13] <= 2.5) {
                                            if (features[32] <= 4.5) {
                                                return 0.6569506726457399;
                                            }
                                            return 0.3137254901960784;
                                        }
                                        if (features[37] <= 0.5) {
                                            return 0.8147826086956522;
                                        }
                                        return 0.6690307328605201;
                                    }
                                    if (features[32] <= 4.5) {
                                        if (features[8] <= 0.5) {
                                            return 0.0;
                                        }
                                        return 1.0;
                                    }
                                    return 1.0;
                                }
                                if (features[20] <= 0.0010499999625608325) {
                                    if (features[24] <= 2.5) {
                                        if (features[10] <= 0.18333333730697632) {
                                            if (features[13] <= 13.5) {
                                                return 0.8664122137404581;
                                            }
                                            return 0.6217712177121771;
                                        }
                                        if (features[30] <= 0.5) {
                                            return 0.8125;
                                        }
                                        return 0.07262569832402235;
                                    }
                                    if (features[32] <= 1.5) {
                                        if (features[15] <= 0.10896778106689453) {
                                            return 0.8229166666666666;
                                        }
                                        return 0.4782608695652174;
                                    }
                                    if (features[17] <= 2.1694946553907357e-05) {
                                        return 0.39526730937773885;
                                    }
                                    return 0.6528497409326425;
                                }
                                if (features[27] <= 1.5) {
                                    if (features[37] <= 0.5) {
                                        if (features[38] <= 0.5) {
                                            return 0.976027397260274;
                                        }
                                        return 0.0;
                                    }
                                    if (features[34] <= 9.5) {
                                        return 0.7616320687186829;
                                    }
                                    return 0.47435897435897434;
                                }
                                if (features[33] <= 3.5) {
                                    return 1.0;
                                }
                                if (features[34] <= 2.5) {
                                    return 0.5;
                                }
                                return 0.058823529411764705;
                            }
                            if (features[38] <= 0.5) {
                                if (features[37] <= 0.5) {
                                    if (features[13] <= 7.5) {
                                        if (features[13] <= 4.0) {
                                            if (features[17] <= 0.0001660610068938695) {
                                                return 0.9797979797979798;
                                            }
                                            return 0.0;
                                        }
                                        if (features[18] <= 0.0049768316093832254) {
                                            return 0.16666666666666666;
                                        }
                                        return 0.7681159420289855;
                                    }
                                    if (features[18] <= 0.04950591176748276) {
                                        if (features[18] <= 0.04938419163227081) {
                                            return 0.9276556776556777;
                                        }
                                        return 0.0;
                                    }
                                    if (features[34] <= 4.5) {
                                        return 0.9865470852017937;
                                    }
                                    return 0.943502824858757;
                                }
                                if (features[20] <= 0.007600000128149986) {
                                    if (features[32] <= 3.5) {
                                        if (features[10] <= 0.02500000037252903) {
                                            return 0.9552238805970149;
                                        }
                                        return 0.0;
                                    }
                                    if (features[35] <= 2823.0) {
                                        return 0.34408602150537637;
                                    }
                                    return 0.05555555555555555;
                                }
                                if (features[28] <= 4.5) {
                                    if (features[17] <= 0.00013821548054693267) {
                                        return 1.0;
                                    }
                                    return 0.8;
                                }
                                if (features[18] <= 0.01849518157541752) {
                                    return 0.6236559139784946;
                                }
                                return 0.9681528662420382;
                            }
                            if (features[18] <= 0.004636708181351423) {
                                if (features[14] <= 1.0) {
                                    return 1.0;
                                }
                                if (features[18] <= 0.0014226050698198378) {
                                    return 1.0;
                                }
                                if (features[13] <= 23.5) {
                                    return 0.6;
                                }
                                return 0.0784313725490196;
                            }
                            if (features[29] <= 1.0) {
                                if (features[30] <= 77.0) {
                                    if (features[13] <= 16.0) {
                                        return 0.41379310344827586;
                                    }
                                    return 0.7530864197530864;
                                }
                                return 0.0;
                            }
                            if (features[34] <= 5.5) {
                                if (features[32] <= 2.0) {
                                    return 1.0;
                                }
                                return 0.045454545454545456;
                            }
                            if (features[12] <= 0.4166666716337204) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[39] <= 0.5) {
                            if (features[34] <= 8.5) {
                                if (features[36] <= 0.5) {
                                    if (features[9] <= 0.36666667461395264) {
                                        if (features[20] <= 0.007600000128149986) {
                                            if (features[24] <= 2.5) {
                                                return 0.9269882659713168;
                                            }
                                            return 0.7854030501089324;
                                        }
                                        if (features[22] <= -1154.0) {
                                            return 0.0;
                                        }
                                        return 0.9586614173228346;
                                    }
                                    if (features[18] <= 7.13817589712562e-05) {
                                        if (features[17] <= 1.3555309578805463e-05) {
                                            return 0.425531914893617;
                                        }
                                        return 0.9;
                                    }
                                    if (features[4] <= 0.5) {
                                        return 0.8857142857142857;
                                    }
                                    return 0.0;
                                }
                                if (features[5] <= 0.5) {
                                    if (features[10] <= 0.25) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            if (features[36] <= 0.5) {
                                if (features[18] <= 0.07128141447901726) {
                                    if (features[11] <= 0.2916666716337204) {
                                        if (features[15] <= 0.00012001285722362809) {
                                            return 0.6394557823129252;
                                        }
                                        return 0.9166666666666666;
                                    }
                                    if (features[35] <= 4258.0) {
                                        return 0.2631578947368421;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.8003698587417603) {
                        if (features[23] <= 7.5) {
                            if (features[4] <= 0.5) {
                                if (features[14] <= 2.5) {
                                    if (features[38] <= 0.5) {
                                        if (features[13] <= 7.5) {
                                            if (features[34] <= 13.5) {
                                                return 0.9130434782608695;
                                            }
                                            return 0.375;
                                        }
                                        if (features[29] <= 1.5) {
                                            return 0.9689366786140979;
                                        }
                                        return 0.3333333333333333;
                                    }
                                    if (features[13] <= 19.5) {
                                        return 0.0;
                                    }
                                    if (features[17] <= 3.835656116280006e-05) {
                                        return 0.9;
                                    }
                                    return 0.4;
                                }
                                if (features[38] <= 0.5) {
                                    if (features[34] <= 7.5) {
                                        if (features[13] <= 35.5) {
                                            return 0.9657534246575342;
                                        }
                                        return 0.9915254237288136;
                                    }
                                    if (features[34] <= 12.5) {
                                        return 0.8789473684210526;
                                    }
                                    return 0.65;
                                }
                                if (features[17] <= 5.639801929646637e-05) {
                                    if (features[11] <= 0.1547619104385376) {
                                        return 0.35714285714285715;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[15] <= 0.12414775043725967) {
                                if (features[14] <= 3.5) {
                                    if (features[30] <= 185.0) {
                                        if (features[38] <= 0.5) {
                                            return 0.6111111111111112;
                                        }
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[34] <= 3.5) {
                            if (features[30] <= 330.0) {
                                if (features[11] <= 0.12771739065647125) {
                                    if (features[10] <= 0.18090909719467163) {
                                        if (features[10] <= 0.16500000655651093) {
                                            return 0.9484536082474226;
                                        }
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            if (features[6] <= 92.0) {
                                if (features[11] <= 0.4673912972211838) {
                                    if (features[23] <= 9.5) {
                                        return 0.5;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[17] <= 0.00012698035789071582) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[27] <= 2.5) {
                            if (features[9] <= 0.4000000059604645) {
                                if (features[32] <= 7.5) {
                                    if (features[32] <= 6.5) {
                                        return 0.8;
                                    }
                                    return 0.07692307692307693;
                                }
                                if (features[38] <= 0.5) {
                                    return 0.8920863309352518;
                                }
                                return 0.6756756756756757;
                            }
                            if (features[32] <= 6.0) {
                                return 1.0;
                            }
                            if (features[5] <= 0.5) {
                                return 0.07692307692307693;
                            }
                            return 1.0;
                        }
                        if (features[30] <= 21.0) {
                            if (features[34] <= 10.5) {
                                return 0.0;
                            }
                            if (features[32] <= 18.5) {
                                return 0.3;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[34] <= 1.5) {
                        if (features[21] <= -1051.0) {
                            return 0.0;
                        }
                        if (features[15] <= 0.8006532192230225) {
                            return 0.0;
                        }
                        if (features[17] <= 0.00016782368766143918) {
                            if (features[18] <= 0.8096437156200409) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[29] <= 1.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[28] <= 19.5) {
                        return 0.5;
                    }
                    return 0.0;
                }
                if (features[29] <= 1.0) {
                    if (features[18] <= 0.001139014377258718) {
                        if (features[32] <= 2.5) {
                            if (features[22] <= -1053.5) {
                                if (features[15] <= 0.8667871356010437) {
                                    if (features[14] <= 1.5) {
                                        if (features[18] <= 0.00012408991824486293) {
                                            return 1.0;
                                        }
                                        if (features[17] <= 0.00010984557229676284) {
                                            return 0.9;
                                        }
                                        return 0.0;
                                    }
                                    if (features[30] <= 0.5) {
                                        if (features[34] <= 2.0) {
                                            return 0.3333333333333333;
                                        }
                                        return 0.0;
                                    }
                                    if (features[34] <= 4.0) {
                                        return 0.5;
                                    }
                                    return 0.8571428571428571;
                                }
                                if (features[13] <= 50.0) {
                                    return 0.0;
                                }
                                if (features[11] <= 0.07894736528396606) {
                                    if (features[23] <= 14.0) {
                                        return 0.5;
                                    }
                                    return 0.2727272727272727;
                                }
                                return 0.0;
                            }
                            if (features[15] <= 0.47344353795051575) {
                                if (features[20] <= 0.056549999015260255) {
                                    if (features[17] <= 8.338417683262378e-05) {
                                        if (features[14] <= 15.5) {
                                            return 0.11025641025641025;
                                        }
                                        return 1.0;
                                    }
                                    if (features[15] <= 0.06322313472628593) {
                                        return 0.0;
                                    }
                                    return 0.04;
                                }
                                return 1.0;
                            }
                            if (features[23] <= 6.5) {
                                if (features[4] <= 0.5) {
                                    if (features[13] <= 25.0) {
                                        return 0.6;
                                    }
                                    return 0.03225806451612903;
                                }
                                return 1.0;
                            }
                            if (features[15] <= 0.8719112873077393) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[4] <= 0.5) {
                            if (features[27] <= 1.5) {
                                if (features[22] <= -526.5) {
                                    if (features[32] <= 3.5) {
                                        if (features[35] <= 8909.0) {
                                            return 0.06496519721577726;
                                        }
                                        return 0.8;
                                    }
                                    if (features[33] <= 9.5) {
                                        return 0.0375462718138551;
                                    }
                                    return 0.14150943396226415;
                                }
                                if (features[23] <= 3.5) {
                                    return 0.0;
                                }
                                return 0.75;
                            }
                            if (features[22] <= -551.5) {
                                if (features[33] <= 6.5) {
                                    return 1.0;
                                }
                                if (features[18] <= 3.408357406442519e-05) {
                                    return 0.20987654320987653;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[17] <= 3.0175565370882396e-05) {
                            if (features[11] <= 0.5) {
                                if (features[6] <= 27.5) {
                                    return 1.0;
                                }
                                if (features[2] <= 0.5) {
                                    return 0.2631578947368421;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[32] <= 3.5) {
                        if (features[18] <= 0.8493360280990601) {
                            if (features[13] <= 31.5) {
                                if (features[12] <= 0.2916666716337204) {
                                    if (features[15] <= 0.33712929487228394) {
                                        if (features[30] <= 4.5) {
                                            return 0.3472222222222222;
                                        }
                                        return 0.8888888888888888;
                                    }
                                    return 1.0;
                                }
                                if (features[10] <= 0.375) {
                                    if (features[23] <= 2.5) {
                                        return 0.5;
                                    }
                                    return 0.9310344827586207;
                                }
                                return 0.0;
                            }
                            if (features[13] <= 66.0) {
                                if (features[27] <= 1.5) {
                                    if (features[14] <= 5.5) {
                                        return 0.1527777777777778;
                                    }
                                    return 0.5;
                                }
                                if (features[8] <= 0.25) {
                                    return 0.875;
                                }
                                return 0.36363636363636365;
                            }
                            if (features[12] <= 0.02083333395421505) {
                                return 1.0;
                            }
                            if (features[10] <= 0.05000000074505806) {
                                return 1.0;
                            }
                            return 0.3333333333333333;
                        }
                        return 1.0;
                    }
                    if (features[30] <= 3.0) {
                        if (features[34] <= 5.5) {
                            if (features[36] <= 0.5) {
                                if (features[32] <= 6.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[8] <= 0.5) {
                                if (features[11] <= 0.25) {
                                    return 1.0;
                                }
                                return 0.3684210526315789;
                            }
                            if (features[32] <= 7.0) {
                                return 0.0;
                            }
                            return 0.2222222222222222;
                        }
                        if (features[2] <= 0.5) {
                            if (features[35] <= 8855.5) {
                                if (features[4] <= 0.5) {
                                    return 0.08681672025723473;
                                }
                                return 1.0;
                            }
                            if (features[23] <= 6.5) {
                                return 0.4090909090909091;
                            }
                            return 0.14285714285714285;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 13.5) {
                        if (features[30] <= 7.5) {
                            return 0.5;
                        }
                        return 1.0;
                    }
                    if (features[30] <= 15.0) {
                        if (features[18] <= 0.16010800190269947) {
                            if (features[18] <= 0.0012954928097315133) {
                                return 1.0;
                            }
                            return 0.125;
                        }
                        return 1.0;
                    }
                    if (features[30] <= 28.5) {
                        if (features[28] <= 5.5) {
                            return 0.5;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[5] <= 0.5) {
                    if (features[32] <= 3.5) {
                        if (features[18] <= 4.265512325218879e-05) {
                            if (features[10] <= 0.18333333730697632) {
                                if (features[17] <= 0.00010762161400634795) {
                                    if (features[34] <= 5.5) {
                                        if (features[24] <= 7.5) {
                                            return 0.0;
                                        }
                                        return 0.4;
                                    }
                                    if (features[11] <= 0.4166666716337204) {
                                        return 0.5714285714285714;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[15] <= 4.498425550991669e-05) {
                                return 1.0;
                            }
                            return 0.5;
                        }
                        if (features[30] <= 3.0) {
                            if (features[24] <= 6.5) {
                                if (features[34] <= 4.5) {
                                    return 1.0;
                                }
                                if (features[18] <= 0.00016728901755413972) {
                                    return 1.0;
                                }
                                return 0.25;
                            }
                            return 0.0;
                        }
                        if (features[13] <= 102.5) {
                            if (features[34] <= 8.0) {
                                if (features[23] <= 10.5) {
                                    return 1.0;
                                }
                                return 0.8888888888888888;
                            }
                            return 0.5;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 1.8330340935790446e-05) {
                        if (features[4] <= 0.5) {
                            if (features[23] <= 9.5) {
                                if (features[39] <= 0.5) {
                                    if (features[9] <= 0.2678571492433548) {
                                        return 0.15979381443298968;
                                    }
                                    return 0.037037037037037035;
                                }
                                if (features[23] <= 4.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[10] <= 0.23636364191770554) {
                                if (features[32] <= 6.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[24] <= 7.5) {
                            if (features[11] <= 0.10000000149011612) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[34] <= 5.5) {
                        if (features[10] <= 0.010416666977107525) {
                            if (features[30] <= 19.0) {
                                if (features[30] <= 10.5) {
                                    return 0.625;
                                }
                                return 0.125;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[9] <= 0.4722222238779068) {
                        if (features[23] <= 9.5) {
                            if (features[30] <= 31.5) {
                                return 0.13846153846153847;
                            }
                            return 1.0;
                        }
                        if (features[30] <= 12.5) {
                            return 0.6363636363636364;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.0001264862876269035) {
                        return 0.0;
                    }
                    if (features[13] <= 52.5) {
                        return 0.6326530612244898;
                    }
                    return 0.0;
                }
                if (features[18] <= 2.8049159482179675e-05) {
                    if (features[17] <= 6.815024244133383e-05) {
                        if (features[39] <= 0.5) {
                            if (features[14] <= 1.0) {
                                return 1.0;
                            }
                            if (features[14] <= 2.5) {
                                if (features[30] <= 85.0) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.00014474983254331164) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[35] <= 9291.0) {
                    if (features[34] <= 9.5) {
                        if (features[33] <= 12.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[17] <= 0.00011432128303567879) {
                        if (features[1] <= 0.5) {
                            if (features[13] <= 17.0) {
                                return 0.2857142857142857;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[14] <= 1.5) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[30] <= 155.0) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[22] <= -1151.5) {
                if (features[33] <= 8.5) {
                    if (features[23] <= 1.25) {
                        if (features[18] <= 0.006246679462492466) {
                            if (features[24] <= 1.5) {
                                if (features[30] <= 0.5) {
                                    if (features[15] <= 0.00834468798711896) {
                                        if (features[1] <= 0.5) {
                                            if (features[34] <= 1.5) {
                                                if (features[33] <= 3.5) {
                                                    return 0.8747252747252747;
                                                }
                                                return 0.32682512733446517;
                                            }
                                            if (features[14] <= 1.5) {
                                                return 0.3203342618384401;
                                            }
                                            return 0.17374005305039789;
                                        }
                                        if (features[33] <= 2.5) {
                                            if (features[10] <= 0.0357142873108387) {
                                                return 0.9827586206896551;
                                            }
                                            return 0.25;
                                        }
                                        if (features[15] <= 0.0032800325425341725) {
                                            return 0.4509283819628647;
                                        }
                                        return 0.8666666666666667;
                                    }
                                    if (features[3] <= 0.5) {
                                        if (features[15] <= 0.04474475048482418) {
                                            if (features[18] <= 0.005793839460238814) {
                                                return 0.647887323943662;
                                            }
                                            return 0.1875;
                                        }
                                        if (features[34] <= 6.5) {
                                            return 0.8448540706605223;
                                        }
                                        return 0.1;
                                    }
                                    if (features[34] <= 3.5) {
                                        if (features[14] <= 1.5) {
                                            return 0.20833333333333334;
                                        }
                                        return 0.5258620689655172;
                                    }
                                    if (features[13] <= 15.0) {
                                        return 1.0;
                                    }
                                    return 0.7894736842105263;
                                }
                                if (features[32] <= 1.5) {
                                    if (features[1] <= 0.5) {
                                        if (features[18] <= 0.0008499167743138969) {
                                            if (features[34] <= 4.5) {
                                                return 0.13367666815942678;
                                            }
                                            return 0.3170103092783505;
                                        }
                                        if (features[20] <= 9.999999747378752e-05) {
                                            return 0.17142857142857143;
                                        }
                                        return 0.5770750988142292;
                                    }
                                    if (features[17] <= 0.3678843677043915) {
                                        if (features[6] <= 46.5) {
                                            return 0.1686746987951807;
                                        }
                                        return 0.4279749478079332;
                                    }
                                    if (features[34] <= 5.5) {
                                        return 0.11452513966480447;
                                    }
                                    return 0.5294117647058824;
                                }
                                if (features[15] <= 0.057222288101911545) {
                                    if (features[26] <= 0.75) {
                                        if (features[10] <= 0.1547619104385376) {
                                            return 0.05847953216374269;
                                        }
                                        return 0.42857142857142855;
                                    }
                                    if (features[1] <= 0.5) {
                                        return 0.3449197860962567;
                                    }
                                    return 0.7592592592592593;
                                }
                                if (features[25] <= 0.75) {
                                    if (features[18] <= 0.0034975894959643483) {
                                        return 0.5344827586206896;
                                    }
                                    return 0.0;
                                }
                                if (features[10] <= 0.05833333544433117) {
                                    return 0.8238636363636364;
                                }
                                return 0.5098039215686274;
                            }
                            if (features[14] <= 3.5) {
                                if (features[8] <= 0.75) {
                                    if (features[33] <= 5.5) {
                                        if (features[10] <= 0.06969697028398514) {
                                            if (features[30] <= 0.5) {
                                                return 0.96;
                                            }
                                            return 0.6973684210526315;
                                        }
                                        if (features[26] <= 0.75) {
                                            return 1.0;
                                        }
                                        return 0.4418604651162791;
                                    }
                                    if (features[6] <= 10.5) {
                                        if (features[30] <= 70.0) {
                                            return 0.4533333333333333;
                                        }
                                        return 0.6951219512195121;
                                    }
                                    if (features[18] <= 0.00029463345708791167) {
                                        return 0.20430107526881722;
                                    }
                                    return 0.6153846153846154;
                                }
                                if (features[17] <= 0.0004378869343781844) {
                                    if (features[13] <= 54.5) {
                                        if (features[18] <= 0.0009396593377459794) {
                                            return 0.8875;
                                        }
                                        return 0.25;
                                    }
                                    if (features[18] <= 0.00016329772188328207) {
                                        return 0.40625;
                                    }
                                    return 0.8125;
                                }
                                if (features[32] <= 1.5) {
                                    if (features[12] <= 0.05625000037252903) {
                                        return 0.0;
                                    }
                                    return 0.9090909090909091;
                                }
                                if (features[15] <= 0.00010122013190994039) {
                                    return 0.3333333333333333;
                                }
                                return 0.946524064171123;
                            }
                            if (features[6] <= -2.5) {
                                return 0.0;
                            }
                            if (features[6] <= 9.5) {
                                if (features[25] <= 0.75) {
                                    if (features[11] <= 0.642857164144516) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[30] <= 350.0) {
                                    return 0.8173913043478261;
                                }
                                return 0.3076923076923077;
                            }
                            if (features[17] <= 0.00048726100067142397) {
                                if (features[34] <= 2.5) {
                                    return 0.31092436974789917;
                                }
                                return 0.0;
                            }
                            if (features[17] <= 0.0007981528469827026) {
                                return 0.9375;
                            }
                            return 0.46774193548387094;
                        }
                        if (features[38] <= 0.5) {
                            if (features[13] <= 7.5) {
                                if (features[33] <= 5.5) {
                                    if (features[33] <= 3.5) {
                                        if (features[15] <= 0.05242569372057915) {
                                            if (features[12] <= 0.0833333358168602) {
                                                return 0.8698630136986302;
                                            }
                                            return 1.0;
                                        }
                                        return 1.0;
                                    }
                                    if (features[15] <= 0.00036923607694916427) {
                                        return 0.0;
                                    }
                                    if (features[13] <= 6.5) {
                                        return 0.8319327731092437;
                                    }
                                    return 0.5416666666666666;
                                }
                                if (features[15] <= 0.02485446259379387) {
                                    if (features[15] <= 0.0002858193183783442) {
                                        if (features[17] <= 0.0009971771214623004) {
                                            return 0.10256410256410256;
                                        }
                                        return 0.3870967741935484;
                                    }
                                    if (features[34] <= 3.5) {
                                        return 0.43067226890756305;
                                    }
                                    return 0.0;
                                }
                                if (features[17] <= 0.11586504802107811) {
                                    if (features[30] <= 5.0) {
                                        return 0.6482617586912065;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[26] <= 0.75) {
                                if (features[17] <= 0.10078128054738045) {
                                    if (features[1] <= 0.5) {
                                        if (features[12] <= 0.2678571492433548) {
                                            return 0.13541666666666666;
                                        }
                                        return 0.5833333333333334;
                                    }
                                    if (features[35] <= 8757.5) {
                                        return 0.7647058823529411;
                                    }
                                    return 0.0;
                                }
                                if (features[4] <= 0.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[37] <= 0.5) {
                                if (features[15] <= 0.0641801543533802) {
                                    if (features[33] <= 2.5) {
                                        return 0.9463955637707948;
                                    }
                                    return 0.7239583333333334;
                                }
                                if (features[30] <= 11.5) {
                                    return 0.9233716475095786;
                                }
                                return 0.6966292134831461;
                            }
                            if (features[15] <= 0.01197006180882454) {
                                if (features[11] <= 0.3500000014901161) {
                                    return 0.273972602739726;
                                }
                                return 1.0;
                            }
                            if (features[20] <= 0.4461499862372875) {
                                return 0.5142857142857142;
                            }
                            return 0.8050847457627118;
                        }
                        if (features[18] <= 0.26727813482284546) {
                            if (features[15] <= 0.15394506603479385) {
                                if (features[25] <= 0.75) {
                                    if (features[12] <= 0.4642857164144516) {
                                        if (features[30] <= 4.5) {
                                            return 0.2727272727272727;
                                        }
                                        return 0.08;
                                    }
                                    return 1.0;
                                }
                                if (features[33] <= 2.5) {
                                    if (features[31] <= 1.0) {
                                        return 0.0;
                                    }
                                    return 0.75;
                                }
                                if (features[30] <= 185.0) {
                                    return 0.4254658385093168;
                                }
                                return 0.8125;
                            }
                            if (features[33] <= 6.5) {
                                if (features[34] <= 1.5) {
                                    if (features[17] <= 0.06561951339244843) {
                                        return 0.3877551020408163;
                                    }
                                    return 0.8048780487804879;
                                }
                                if (features[12] <= 0.5166666805744171) {
                                    return 0.7941176470588235;
                                }
                                return 0.0;
                            }
                            if (features[14] <= 2.5) {
                                if (features[13] <= 54.5) {
                                    return 0.06896551724137931;
                                }
                                return 0.8;
                            }
                            if (features[11] <= 0.3303571492433548) {
                                return 0.8666666666666667;
                            }
                            return 0.0;
                        }
                        if (features[26] <= 0.75) {
                            if (features[17] <= 0.00022666051518172026) {
                                return 0.0;
                            }
                            if (features[15] <= 0.7150859534740448) {
                                if (features[1] <= 0.5) {
                                    return 0.825;
                                }
                                return 0.3;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.12222222611308098) {
                            if (features[15] <= 0.013264401815831661) {
                                if (features[13] <= 20.5) {
                                    return 0.0;
                                }
                                return 0.6666666666666666;
                            }
                            if (features[33] <= 1.5) {
                                return 0.3333333333333333;
                            }
                            return 0.9058823529411765;
                        }
                        if (features[13] <= 70.0) {
                            if (features[13] <= 23.5) {
                                return 0.4444444444444444;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[25] <= 0.8333333432674408) {
                        if (features[13] <= 17.5) {
                            if (features[4] <= 0.5) {
                                if (features[12] <= 0.0892857164144516) {
                                    if (features[13] <= 13.5) {
                                        if (features[17] <= 0.0002009198724408634) {
                                            if (features[11] <= 0.0625) {
                                                return 1.0;
                                            }
                                            return 0.0;
                                        }
                                        if (features[34] <= 8.5) {
                                            return 0.9223300970873787;
                                        }
                                        return 0.5;
                                    }
                                    if (features[11] <= 0.0625) {
                                        if (features[17] <= 0.0005223762127570808) {
                                            return 0.5882352941176471;
                                        }
                                        return 0.2972972972972973;
                                    }
                                    if (features[32] <= 5.0) {
                                        return 0.975609756097561;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 2.2515607270179316e-05) {
                                    if (features[17] <= 0.00033782454556785524) {
                                        return 0.0;
                                    }
                                    if (features[12] <= 0.1964285746216774) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[34] <= 2.5) {
                                    if (features[23] <= 4.0) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 0.0158137627877295) {
                                    return 0.0;
                                }
                                return 0.3125;
                            }
                            if (features[18] <= 1.0259879218210699e-05) {
                                if (features[6] <= 12.5) {
                                    if (features[12] <= 0.2447916716337204) {
                                        if (features[13] <= 15.5) {
                                            return 1.0;
                                        }
                                        return 0.875;
                                    }
                                    if (features[11] <= 0.8571428656578064) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 4.635423920262838e-06) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[30] <= 3.0) {
                                return 1.0;
                            }
                            if (features[10] <= 0.1547619104385376) {
                                if (features[17] <= 0.00022739682026440278) {
                                    return 0.3333333333333333;
                                }
                                return 0.02666666666666667;
                            }
                            if (features[38] <= 0.5) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[38] <= 0.5) {
                            if (features[31] <= 1.0) {
                                if (features[15] <= 0.10624447092413902) {
                                    if (features[30] <= 290.0) {
                                        if (features[13] <= 92.5) {
                                            return 0.24242424242424243;
                                        }
                                        return 1.0;
                                    }
                                    return 1.0;
                                }
                                if (features[9] <= 0.18333333730697632) {
                                    if (features[14] <= 2.5) {
                                        return 1.0;
                                    }
                                    return 0.5;
                                }
                                if (features[17] <= 0.039210960268974304) {
                                    return 0.08333333333333333;
                                }
                                return 0.75;
                            }
                            if (features[14] <= 3.5) {
                                if (features[6] <= -2.5) {
                                    return 0.0;
                                }
                                if (features[13] <= 76.5) {
                                    return 0.8640776699029126;
                                }
                                return 0.4;
                            }
                            if (features[6] <= 5032.0) {
                                if (features[13] <= 21.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 0.001913150364998728) {
                                return 1.0;
                            }
                            return 0.2857142857142857;
                        }
                        if (features[8] <= 0.4166666716337204) {
                            if (features[32] <= 1.5) {
                                if (features[19] <= 0.5) {
                                    if (features[13] <= 32.0) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[29] <= 2.5) {
                                if (features[15] <= 0.40338245034217834) {
                                    return 0.16923076923076924;
                                }
                                return 0.8666666666666667;
                            }
                            if (features[21] <= -1102.0) {
                                return 1.0;
                            }
                            return 0.056716417910447764;
                        }
                        if (features[17] <= 0.0053845124784857035) {
                            if (features[13] <= 42.5) {
                                if (features[11] <= 0.1339285746216774) {
                                    return 0.9285714285714286;
                                }
                                return 0.3333333333333333;
                            }
                            if (features[15] <= 0.4293459951877594) {
                                return 0.1111111111111111;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.009369756444357336) {
                            return 1.0;
                        }
                        if (features[7] <= 0.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[30] <= 0.5) {
                        if (features[32] <= 3.5) {
                            if (features[33] <= 5.5) {
                                if (features[23] <= 3.5) {
                                    if (features[32] <= 1.5) {
                                        if (features[18] <= 0.00020918749942211434) {
                                            return 0.7226890756302521;
                                        }
                                        return 0.9527272727272728;
                                    }
                                    if (features[15] <= 0.0006405859894584864) {
                                        return 0.9172610556348074;
                                    }
                                    return 0.9792442026910965;
                                }
                                if (features[18] <= 0.00022176442871568725) {
                                    if (features[17] <= 0.5525683462619781) {
                                        return 0.7777777777777778;
                                    }
                                    return 0.30952380952380953;
                                }
                                if (features[34] <= 7.5) {
                                    return 0.9895833333333334;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 0.003865875070914626) {
                                if (features[18] <= 0.003721351269632578) {
                                    if (features[15] <= 0.0008256013097707182) {
                                        return 0.6885813148788927;
                                    }
                                    return 0.847547974413646;
                                }
                                if (features[13] <= 19.5) {
                                    return 0.058823529411764705;
                                }
                                return 0.75;
                            }
                            if (features[35] <= 8907.0) {
                                if (features[14] <= 1.5) {
                                    return 0.9157894736842105;
                                }
                                return 0.9512771996215705;
                            }
                            if (features[33] <= 7.5) {
                                return 0.8281535648994516;
                            }
                            return 0.9818181818181818;
                        }
                        if (features[22] <= -1154.5) {
                            if (features[8] <= 0.1666666716337204) {
                                if (features[17] <= 0.0005893480265513062) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[15] <= 0.2941555380821228) {
                                if (features[11] <= 0.1875) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.01719988603144884) {
                            if (features[12] <= 0.2361111119389534) {
                                if (features[18] <= 0.017123357392847538) {
                                    return 0.9546436285097192;
                                }
                                return 0.0;
                            }
                            if (features[33] <= 4.5) {
                                return 0.6216216216216216;
                            }
                            return 0.9090909090909091;
                        }
                        if (features[34] <= 11.5) {
                            if (features[33] <= 4.5) {
                                return 0.9713740458015268;
                            }
                            return 0.9909959072305593;
                        }
                        if (features[15] <= 0.7059565484523773) {
                            return 0.9743589743589743;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.01225307211279869) {
                        if (features[20] <= 0.008600000175647438) {
                            if (features[6] <= 138.0) {
                                if (features[24] <= 2.5) {
                                    if (features[15] <= 0.0006438270211219788) {
                                        return 0.16363636363636364;
                                    }
                                    return 0.65;
                                }
                                if (features[6] <= -15.0) {
                                    return 0.24489795918367346;
                                }
                                return 0.8342303552206674;
                            }
                            if (features[33] <= 2.5) {
                                if (features[15] <= 0.00017727238446241245) {
                                    return 0.4;
                                }
                                return 0.9577464788732394;
                            }
                            if (features[18] <= 1.2759430774167413e-06) {
                                return 0.6619047619047619;
                            }
                            return 0.35967130214917825;
                        }
                        if (features[37] <= 0.5) {
                            if (features[13] <= 10.0) {
                                if (features[33] <= 4.5) {
                                    return 0.17391304347826086;
                                }
                                return 1.0;
                            }
                            if (features[12] <= 0.4583333283662796) {
                                return 0.9529411764705882;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 8238.5) {
                            if (features[18] <= 0.014718576334416866) {
                                return 0.5914567360350493;
                            }
                            return 0.9032258064516129;
                        }
                        if (features[33] <= 3.5) {
                            return 0.9285714285714286;
                        }
                        return 0.16666666666666666;
                    }
                    if (features[13] <= 12.5) {
                        if (features[17] <= 0.9337323307991028) {
                            if (features[31] <= 1.0) {
                                if (features[15] <= 0.01345666078850627) {
                                    return 0.0;
                                }
                                return 0.9607508532423208;
                            }
                            if (features[22] <= -1152.5) {
                                return 0.5;
                            }
                            return 0.8648648648648649;
                        }
                        return 0.0;
                    }
                    if (features[20] <= 0.0012000000424450263) {
                        if (features[33] <= 5.5) {
                            if (features[37] <= 0.5) {
                                return 0.8257006151742994;
                            }
                            return 0.3605600933488915;
                        }
                        if (features[15] <= 0.8394854664802551) {
                            return 0.8422939068100358;
                        }
                        return 0.2727272727272727;
                    }
                    if (features[37] <= 0.5) {
                        if (features[12] <= 0.3958333283662796) {
                            return 0.969770253929867;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.24897249788045883) {
                        return 0.8665879574970484;
                    }
                    return 0.9738562091503268;
                }
                if (features[10] <= 0.21081871539354324) {
                    if (features[26] <= 0.6547619104385376) {
                        if (features[15] <= 0.17737826704978943) {
                            if (features[6] <= 52.5) {
                                if (features[18] <= 6.199301196829765e-07) {
                                    if (features[26] <= 0.45000000298023224) {
                                        if (features[12] <= 0.32608696818351746) {
                                            if (features[6] <= -33.5) {
                                                return 0.1440677966101695;
                                            }
                                            return 0.40106951871657753;
                                        }
                                        if (features[11] <= 0.7991071343421936) {
                                            return 0.35384615384615387;
                                        }
                                        return 0.028735632183908046;
                                    }
                                    if (features[38] <= 0.5) {
                                        if (features[11] <= 0.8293269276618958) {
                                            return 0.6855670103092784;
                                        }
                                        return 0.1111111111111111;
                                    }
                                    if (features[10] <= 0.047727273777127266) {
                                        return 0.2751937984496124;
                                    }
                                    return 0.673469387755102;
                                }
                                if (features[6] <= -2.5) {
                                    if (features[35] <= 9476.5) {
                                        if (features[2] <= 0.5) {
                                            return 0.05040650406504065;
                                        }
                                        return 0.25806451612903225;
                                    }
                                    return 1.0;
                                }
                                if (features[38] <= 0.5) {
                                    if (features[15] <= 0.0010421735642012209) {
                                        return 0.2507042253521127;
                                    }
                                    return 0.483695652173913;
                                }
                                if (features[6] <= 1.5) {
                                    return 1.0;
                                }
                                return 0.07307692307692308;
                            }
                            if (features[25] <= 0.4226190447807312) {
                                if (features[12] <= 0.27614380419254303) {
                                    if (features[39] <= 0.5) {
                                        if (features[35] <= 9502.0) {
                                            return 0.040211108318673035;
                                        }
                                        return 0.36;
                                    }
                                    if (features[11] <= 0.35037878155708313) {
                                        return 0.07692307692307693;
                                    }
                                    return 1.0;
                                }
                                if (features[11] <= 0.7350877225399017) {
                                    if (features[8] <= 0.6022727340459824) {
                                        return 0.06015037593984962;
                                    }
                                    return 1.0;
                                }
                                if (features[12] <= 0.3839743584394455) {
                                    return 0.7083333333333334;
                                }
                                return 0.2558139534883721;
                            }
                            if (features[21] <= 0.5) {
                                if (features[15] <= 0.03200125880539417) {
                                    if (features[10] <= 0.0990196093916893) {
                                        return 0.11085180863477247;
                                    }
                                    return 0.24738675958188153;
                                }
                                if (features[30] <= 0.5) {
                                    return 0.45549738219895286;
                                }
                                return 0.23278370514064015;
                            }
                            return 1.0;
                        }
                        if (features[25] <= 0.45000000298023224) {
                            if (features[12] <= 0.029198636300861835) {
                                if (features[14] <= 15.0) {
                                    if (features[24] <= 2.5) {
                                        if (features[17] <= 0.6227298527956009) {
                                            return 0.11764705882352941;
                                        }
                                        return 1.0;
                                    }
                                    if (features[30] <= 0.5) {
                                        return 0.4;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[7] <= 0.5) {
                                if (features[6] <= 251.0) {
                                    if (features[17] <= 0.004139656899496913) {
                                        return 0.7444444444444445;
                                    }
                                    return 0.0;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 0.8024174869060516) {
                                if (features[12] <= 0.03421052731573582) {
                                    return 0.7894736842105263;
                                }
                                return 0.19865319865319866;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 12.5) {
                            if (features[38] <= 0.5) {
                                if (features[18] <= 0.7736244201660156) {
                                    if (features[12] <= 0.029040404595434666) {
                                        return 0.375;
                                    }
                                    return 0.6293103448275862;
                                }
                                if (features[20] <= 0.006100000049627852) {
                                    return 1.0;
                                }
                                return 0.5;
                            }
                            if (features[17] <= 0.0010243948781862855) {
                                if (features[35] <= 6352.0) {
                                    return 0.50625;
                                }
                                return 0.28703703703703703;
                            }
                            if (features[17] <= 0.7187239825725555) {
                                return 0.16793893129770993;
                            }
                            return 1.0;
                        }
                        if (features[6] <= 5390.5) {
                            if (features[23] <= 1.5) {
                                if (features[10] <= 0.03452381119132042) {
                                    return 0.5853658536585366;
                                }
                                return 1.0;
                            }
                            if (features[8] <= 0.75) {
                                return 0.9615384615384616;
                            }
                            return 0.0;
                        }
                        if (features[32] <= 4.5) {
                            if (features[29] <= 1.0) {
                                return 0.676056338028169;
                            }
                            return 0.3448275862068966;
                        }
                        if (features[17] <= 0.014902007533237338) {
                            return 0.0;
                        }
                        return 0.5;
                    }
                    if (features[24] <= 1.5) {
                        if (features[32] <= 1.5) {
                            if (features[15] <= 0.013623674400150776) {
                                if (features[9] <= 0.6666666716337204) {
                                    if (features[34] <= 1.5) {
                                        if (features[11] <= 0.7777777910232544) {
                                            return 0.10954063604240283;
                                        }
                                        return 0.6666666666666666;
                                    }
                                    if (features[7] <= 0.5) {
                                        return 0.04838709677419355;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[10] <= 0.09166666865348816) {
                                if (features[5] <= 0.5) {
                                    if (features[35] <= 3692.0) {
                                        return 0.42574257425742573;
                                    }
                                    return 0.8181818181818182;
                                }
                                if (features[30] <= 145.0) {
                                    return 0.0;
                                }
                                return 0.9411764705882353;
                            }
                            if (features[2] <= 0.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.16054244339466095) {
                            if (features[14] <= 2.5) {
                                if (features[35] <= 3603.5) {
                                    if (features[34] <= 3.5) {
                                        return 0.6;
                                    }
                                    return 0.0;
                                }
                                if (features[2] <= 0.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[18] <= 0.6968460381031036) {
                                if (features[1] <= 0.5) {
                                    return 0.023809523809523808;
                                }
                                return 0.6666666666666666;
                            }
                            return 0.75;
                        }
                        if (features[17] <= 0.00024391023180214688) {
                            return 0.5;
                        }
                        if (features[18] <= 0.08409039676189423) {
                            return 1.0;
                        }
                        if (features[12] <= 0.10000000149011612) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[25] <= 0.9285714328289032) {
                        if (features[15] <= 0.24816126376390457) {
                            if (features[6] <= 1.5) {
                                if (features[17] <= 0.00020225745538482442) {
                                    return 0.0;
                                }
                                if (features[33] <= 21.5) {
                                    return 0.8518518518518519;
                                }
                                return 0.0;
                            }
                            if (features[12] <= 0.7145833373069763) {
                                if (features[33] <= 10.5) {
                                    return 0.5789473684210527;
                                }
                                return 0.19504643962848298;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 45.5) {
                            if (features[35] <= 9157.0) {
                                if (features[28] <= 3.5) {
                                    return 0.0;
                                }
                                return 0.9545454545454546;
                            }
                            return 0.0;
                        }
                        if (features[34] <= 7.0) {
                            if (features[13] <= 91.0) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[23] <= 2.5) {
                        if (features[15] <= 0.1339772716164589) {
                            if (features[11] <= 0.7207792401313782) {
                                if (features[9] <= 0.2777777835726738) {
                                    return 0.32195121951219513;
                                }
                                return 0.8518518518518519;
                            }
                            if (features[28] <= 1.0) {
                                return 0.868421052631579;
                            }
                            return 0.5531914893617021;
                        }
                        if (features[31] <= 2.5) {
                            if (features[18] <= 0.5803405940532684) {
                                return 1.0;
                            }
                            return 0.5;
                        }
                        return 0.0;
                    }
                    if (features[14] <= 1.5) {
                        if (features[15] <= 0.0002901238185586408) {
                            if (features[36] <= 0.5) {
                                return 0.782608695652174;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.8333333432674408) {
                            return 0.9059233449477352;
                        }
                        return 0.25;
                    }
                    if (features[17] <= 0.00864814780652523) {
                        if (features[22] <= -1153.5) {
                            return 0.7570498915401301;
                        }
                        return 0.49504950495049505;
                    }
                    if (features[33] <= 26.5) {
                        return 0.49206349206349204;
                    }
                    return 0.0;
                }
                if (features[8] <= 0.36666667461395264) {
                    if (features[11] <= 0.8090909123420715) {
                        if (features[26] <= 0.875) {
                            if (features[21] <= -1026.5) {
                                return 1.0;
                            }
                            if (features[38] <= 0.5) {
                                if (features[18] <= 0.10297336429357529) {
                                    if (features[1] <= 0.5) {
                                        return 0.14285714285714285;
                                    }
                                    return 0.875;
                                }
                                if (features[22] <= -1155.5) {
                                    return 0.0;
                                }
                                return 0.9333333333333333;
                            }
                            if (features[13] <= 89.5) {
                                if (features[6] <= 0.5) {
                                    return 0.24;
                                }
                                return 0.00980392156862745;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.029519553674617782) {
                            if (features[19] <= 0.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.8473294079303741) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[34] <= 5.5) {
                        if (features[17] <= 0.0009707770368549973) {
                            if (features[12] <= 0.75) {
                                if (features[9] <= 0.25111111253499985) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.0038731192762497813) {
                            if (features[1] <= 0.5) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[21] <= 0.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[14] <= 7.5) {
                    if (features[21] <= -1152.5) {
                        if (features[18] <= 0.012396665755659342) {
                            if (features[30] <= 110.0) {
                                if (features[29] <= 1.5) {
                                    if (features[33] <= 9.5) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            if (features[9] <= 0.8040293157100677) {
                                if (features[21] <= -1197.0) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[9] <= 0.7464285790920258) {
                        if (features[15] <= 0.013247989118099213) {
                            if (features[38] <= 0.5) {
                                if (features[21] <= -1142.0) {
                                    return 1.0;
                                }
                                return 0.03614457831325301;
                            }
                            if (features[12] <= 0.18939394503831863) {
                                return 0.8205128205128205;
                            }
                            return 0.10344827586206896;
                        }
                        if (features[13] <= 31.0) {
                            if (features[13] <= 24.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[26] <= 0.875) {
                            return 0.38333333333333336;
                        }
                        return 0.8421052631578947;
                    }
                    if (features[12] <= 0.31404320895671844) {
                        if (features[20] <= 0.0022499999031424522) {
                            if (features[33] <= 30.5) {
                                return 0.7900763358778626;
                            }
                            return 0.0;
                        }
                        if (features[34] <= 10.0) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.024344296543858945) {
                        if (features[22] <= -1202.5) {
                            return 1.0;
                        }
                        return 0.13725490196078433;
                    }
                    if (features[18] <= 0.0041943450341932476) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[14] <= 10.5) {
                    return 0.0;
                }
                return 1.0;
            }
            if (features[18] <= 0.15683815628290176) {
                if (features[0] <= 0.5) {
                    if (features[31] <= 2.5) {
                        if (features[15] <= 0.1397053822875023) {
                            if (features[18] <= 2.9022606895523495e-07) {
                                if (features[8] <= 0.3095238208770752) {
                                    if (features[26] <= 0.39444445073604584) {
                                        if (features[32] <= -503.0) {
                                            return 1.0;
                                        }
                                        if (features[34] <= 3.5) {
                                            return 0.08305298570227082;
                                        }
                                        return 0.01;
                                    }
                                    if (features[7] <= 0.5) {
                                        if (features[33] <= 8.5) {
                                            return 0.7341772151898734;
                                        }
                                        return 0.20168067226890757;
                                    }
                                    if (features[14] <= 0.5) {
                                        return 0.27350427350427353;
                                    }
                                    return 0.08324768756423433;
                                }
                                if (features[6] <= 40.5) {
                                    if (features[6] <= 11.5) {
                                        if (features[12] <= 0.20256410539150238) {
                                            return 0.3795180722891566;
                                        }
                                        return 0.09322033898305085;
                                    }
                                    if (features[11] <= 0.6449579894542694) {
                                        return 0.5981308411214953;
                                    }
                                    return 0.0;
                                }
                                if (features[26] <= 0.4166666716337204) {
                                    if (features[2] <= 0.5) {
                                        return 0.04899135446685879;
                                    }
                                    return 0.4444444444444444;
                                }
                                if (features[15] <= 0.014711180236190557) {
                                    return 0.24509803921568626;
                                }
                                return 0.7297297297297297;
                            }
                            if (features[26] <= 0.4833333343267441) {
                                if (features[10] <= 0.3273809552192688) {
                                    if (features[15] <= 0.04464900866150856) {
                                        if (features[33] <= 53.0) {
                                            return 0.02669200535567745;
                                        }
                                        return 0.4782608695652174;
                                    }
                                    if (features[18] <= 0.01254321075975895) {
                                        return 0.08287724784988272;
                                    }
                                    return 0.04275862068965517;
                                }
                                if (features[36] <= 0.5) {
                                    if (features[34] <= 1.5) {
                                        return 0.2765957446808511;
                                    }
                                    return 0.045871559633027525;
                                }
                                if (features[13] <= 19.0) {
                                    return 0.09090909090909091;
                                }
                                return 0.0;
                            }
                            if (features[22] <= -1096.5) {
                                if (features[33] <= 8.5) {
                                    if (features[32] <= 3.5) {
                                        return 0.26;
                                    }
                                    return 0.6956521739130435;
                                }
                                if (features[35] <= 9464.0) {
                                    return 0.1414790996784566;
                                }
                                return 1.0;
                            }
                            if (features[5] <= 0.5) {
                                if (features[34] <= 1.5) {
                                    return 0.2188006482982172;
                                }
                                return 0.04882538569424965;
                            }
                            if (features[17] <= 0.04440290108323097) {
                                return 0.13696060037523453;
                            }
                            return 0.7014925373134329;
                        }
                        if (features[22] <= -1102.5) {
                            if (features[33] <= 6.0) {
                                if (features[12] <= 0.11666667088866234) {
                                    return 1.0;
                                }
                                if (features[12] <= 0.2500000074505806) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[23] <= 8.5) {
                                if (features[32] <= 4.5) {
                                    if (features[15] <= 0.7360227108001709) {
                                        return 0.017857142857142856;
                                    }
                                    return 0.5833333333333334;
                                }
                                if (features[17] <= 0.0004539106594165787) {
                                    return 0.0;
                                }
                                return 0.9;
                            }
                            if (features[33] <= 13.5) {
                                if (features[24] <= 12.5) {
                                    return 0.72;
                                }
                                return 0.23529411764705882;
                            }
                            if (features[15] <= 0.2842303216457367) {
                                return 0.0;
                            }
                            return 0.9230769230769231;
                        }
                        if (features[33] <= 1.5) {
                            if (features[35] <= 7436.5) {
                                if (features[39] <= 0.5) {
                                    if (features[34] <= 7.5) {
                                        return 0.05166051660516605;
                                    }
                                    return 0.16822429906542055;
                                }
                                return 1.0;
                            }
                            if (features[37] <= 0.5) {
                                if (features[18] <= 0.06507781147956848) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[14] <= 9.5) {
                            if (features[15] <= 0.4051912724971771) {
                                if (features[34] <= 6.5) {
                                    return 0.15326538316345792;
                                }
                                return 0.026490066225165563;
                            }
                            if (features[4] <= 0.5) {
                                return 0.20908130939809927;
                            }
                            return 0.4576271186440678;
                        }
                        if (features[10] <= 0.043560607358813286) {
                            return 1.0;
                        }
                        if (features[9] <= 0.75) {
                            return 0.6;
                        }
                        return 1.0;
                    }
                    if (features[25] <= 0.9000000059604645) {
                        if (features[8] <= 0.9000000059604645) {
                            if (features[6] <= 6.5) {
                                if (features[6] <= 0.5) {
                                    if (features[11] <= 0.6076923310756683) {
                                        if (features[13] <= 9.5) {
                                            return 0.07692307692307693;
                                        }
                                        return 0.005785123966942148;
                                    }
                                    if (features[35] <= 9345.0) {
                                        return 0.050359712230215826;
                                    }
                                    return 0.2222222222222222;
                                }
                                if (features[6] <= 2.5) {
                                    if (features[33] <= 13.5) {
                                        return 0.4392819429778247;
                                    }
                                    return 0.1111111111111111;
                                }
                                if (features[21] <= -1152.5) {
                                    return 0.8235294117647058;
                                }
                                return 0.16939175931981687;
                            }
                            if (features[25] <= 0.3273809552192688) {
                                if (features[15] <= 0.13375776261091232) {
                                    if (features[6] <= 26.5) {
                                        return 0.06643356643356643;
                                    }
                                    return 0.016785910842047332;
                                }
                                if (features[6] <= 176.5) {
                                    return 0.11764705882352941;
                                }
                                return 0.5909090909090909;
                            }
                            if (features[11] <= 0.8297101259231567) {
                                if (features[18] <= 0.10365516319870949) {
                                    return 0.11089043363124793;
                                }
                                return 0.5208333333333334;
                            }
                            if (features[30] <= 695.0) {
                                return 0.37681159420289856;
                            }
                            return 1.0;
                        }
                        if (features[21] <= -576.0) {
                            if (features[15] <= 0.0001849571635830216) {
                                if (features[33] <= 8.5) {
                                    return 1.0;
                                }
                                if (features[10] <= 0.5227272808551788) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[12] <= 0.3697916716337204) {
                                if (features[6] <= 8.5) {
                                    return 0.9835164835164835;
                                }
                                return 0.6923076923076923;
                            }
                            return 0.5;
                        }
                        if (features[21] <= 0.5) {
                            if (features[10] <= 0.9285714328289032) {
                                if (features[6] <= 0.5) {
                                    return 0.036036036036036036;
                                }
                                return 0.27884615384615385;
                            }
                            if (features[6] <= 22.5) {
                                return 0.6058394160583942;
                            }
                            return 0.0;
                        }
                        if (features[17] <= 0.00019961690122727305) {
                            if (features[30] <= 345.0) {
                                return 0.8571428571428571;
                            }
                            return 0.0;
                        }
                        if (features[6] <= 25.0) {
                            return 0.016666666666666666;
                        }
                        return 1.0;
                    }
                    if (features[1] <= 0.5) {
                        if (features[15] <= 0.0007470182026736438) {
                            if (features[17] <= 0.018850326538085938) {
                                if (features[13] <= 18.5) {
                                    if (features[33] <= 4.5) {
                                        return 0.7755102040816326;
                                    }
                                    return 0.242152466367713;
                                }
                                if (features[34] <= 8.5) {
                                    return 0.10862619808306709;
                                }
                                return 0.3372093023255814;
                            }
                            if (features[12] <= 0.0555555559694767) {
                                return 0.0;
                            }
                            if (features[17] <= 0.05681916885077953) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[15] <= 0.19119006395339966) {
                            if (features[14] <= 2.5) {
                                if (features[13] <= 59.5) {
                                    return 0.7162471395881007;
                                }
                                return 0.1951219512195122;
                            }
                            if (features[10] <= 0.4642857164144516) {
                                return 0.24;
                            }
                            return 1.0;
                        }
                        if (features[12] <= 0.21228070557117462) {
                            return 1.0;
                        }
                        if (features[17] <= 0.0007125399424694479) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[6] <= 17.5) {
                        if (features[12] <= 0.03846153989434242) {
                            if (features[6] <= 6.5) {
                                if (features[32] <= 1.5) {
                                    return 1.0;
                                }
                                return 0.09090909090909091;
                            }
                            if (features[14] <= 3.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[34] <= 3.5) {
                            if (features[28] <= 7.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[22] <= -1077.5) {
                            return 0.8;
                        }
                        return 0.0;
                    }
                    if (features[30] <= 195.0) {
                        if (features[17] <= 0.0006223267700988799) {
                            if (features[15] <= 0.00022996384359430522) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[30] <= 155.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[17] <= 0.3888458162546158) {
                        if (features[12] <= 0.7083333432674408) {
                            return 0.9470899470899471;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.09124158695340157) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[25] <= 0.06047077849507332) {
                    if (features[15] <= 0.30070094764232635) {
                        if (features[21] <= -1202.5) {
                            if (features[6] <= 3.5) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.07180074602365494) {
                            if (features[1] <= 0.5) {
                                if (features[21] <= 0.5) {
                                    if (features[6] <= 3.5) {
                                        return 0.0021219135802469135;
                                    }
                                    return 0.00016057808109193095;
                                }
                                if (features[15] <= 0.00017212733655469492) {
                                    return 0.25;
                                }
                                return 0.0;
                            }
                            if (features[34] <= 2.5) {
                                if (features[32] <= 1.5) {
                                    return 0.0;
                                }
                                return 0.016181229773462782;
                            }
                            if (features[17] <= 0.0015928398934192955) {
                                return 0.0;
                            }
                            return 0.005479452054794521;
                        }
                        if (features[2] <= 0.5) {
                            if (features[30] <= 545.0) {
                                if (features[17] <= 0.00019665854051709175) {
                                    return 0.05128205128205128;
                                }
                                return 0.0008361204013377926;
                            }
                            return 0.6666666666666666;
                        }
                        if (features[6] <= 46.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[26] <= 0.013888888992369175) {
                        if (features[15] <= 0.30126358568668365) {
                            return 1.0;
                        }
                        if (features[15] <= 0.3057272583246231) {
                            if (features[17] <= 0.01991499151336029) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[10] <= 0.3500000014901161) {
                            return 0.0;
                        }
                        return 0.5;
                    }
                    if (features[6] <= 5092.0) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[9] <= 0.49074074625968933) {
                    if (features[19] <= 0.5) {
                        if (features[26] <= 0.8333333432674408) {
                            if (features[17] <= 0.6859766244888306) {
                                if (features[18] <= 0.05154190957546234) {
                                    if (features[15] <= 0.0021837601670995355) {
                                        return 0.0012427506213753107;
                                    }
                                    return 0.01567034242600116;
                                }
                                if (features[18] <= 0.05216865800321102) {
                                    return 1.0;
                                }
                                return 0.03588516746411483;
                            }
                            return 1.0;
                        }
                        if (features[28] <= 0.5) {
                            if (features[13] <= 26.0) {
                                if (features[30] <= 3.0) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.06056378223001957) {
                        if (features[2] <= 0.5) {
                            if (features[12] <= 0.0055555556900799274) {
                                if (features[8] <= 0.5357142984867096) {
                                    return 0.035269709543568464;
                                }
                                return 1.0;
                            }
                            if (features[14] <= 1.5) {
                                return 0.0481283422459893;
                            }
                            return 0.0017857142857142857;
                        }
                        if (features[33] <= 11.5) {
                            if (features[15] <= 0.00027439024415798485) {
                                return 0.0625;
                            }
                            return 0.8125;
                        }
                        if (features[26] <= 0.4166666716337204) {
                            return 0.016666666666666666;
                        }
                        return 0.5;
                    }
                    if (features[39] <= 0.5) {
                        if (features[8] <= 0.2916666716337204) {
                            if (features[9] <= 0.34057971835136414) {
                                return 0.018633540372670808;
                            }
                            return 1.0;
                        }
                        if (features[26] <= 0.375) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.08278664574027061) {
                        if (features[11] <= 0.1666666679084301) {
                            return 0.0;
                        }
                        return 0.9230769230769231;
                    }
                    if (features[6] <= 0.0) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[27] <= 1.1666666865348816) {
                    if (features[26] <= 0.07500000298023224) {
                        if (features[27] <= 0.2916666716337204) {
                            if (features[13] <= 23.5) {
                                if (features[12] <= 0.16250000149011612) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[15] <= 0.2358005940914154) {
                                return 0.033003300330033;
                            }
                            return 1.0;
                        }
                        if (features[36] <= 0.5) {
                            if (features[11] <= 0.09615384787321091) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[30] <= 175.0) {
                    return 0.0;
                }
                if (features[34] <= 15.0) {
                    return 0.0;
                }
                return 1.0;
            }
            if (features[31] <= 2.5) {
                if (features[0] <= 0.5) {
                    if (features[30] <= 0.5) {
                        if (features[34] <= 2.5) {
                            if (features[12] <= 0.10555555671453476) {
                                if (features[17] <= 0.00034332694485783577) {
                                    if (features[14] <= 1.5) {
                                        if (features[23] <= 0.5) {
                                            return 0.0;
                                        }
                                        return 1.0;
                                    }
                                    if (features[35] <= 9291.5) {
                                        return 0.08571428571428572;
                                    }
                                    return 1.0;
                                }
                                if (features[22] <= -526.0) {
                                    if (features[8] <= 0.1666666716337204) {
                                        return 0.9014084507042254;
                                    }
                                    return 0.45;
                                }
                                if (features[15] <= 0.6570766866207123) {
                                    return 0.6448598130841121;
                                }
                                return 0.0;
                            }
                            if (features[11] <= 0.18333333730697632) {
                                if (features[13] <= 11.5) {
                                    if (features[1] <= 0.5) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                return 0.75;
                            }
                            if (features[22] <= -1051.5) {
                                if (features[34] <= 1.5) {
                                    return 0.8181818181818182;
                                }
                                return 0.47058823529411764;
                            }
                            if (features[18] <= 0.8318108320236206) {
                                return 0.19444444444444445;
                            }
                            return 1.0;
                        }
                        if (features[1] <= 0.5) {
                            if (features[18] <= 0.46257317066192627) {
                                if (features[18] <= 0.3045297712087631) {
                                    if (features[33] <= 3.5) {
                                        return 0.6086956521739131;
                                    }
                                    return 0.2413793103448276;
                                }
                                if (features[12] <= 0.0912698432803154) {
                                    return 0.25;
                                }
                                return 0.03773584905660377;
                            }
                            if (features[13] <= 27.5) {
                                if (features[15] <= 0.00035849159758072346) {
                                    return 0.07142857142857142;
                                }
                                return 0.7241379310344828;
                            }
                            if (features[15] <= 0.6752128303050995) {
                                return 0.3333333333333333;
                            }
                            return 0.0;
                        }
                        if (features[33] <= 3.5) {
                            if (features[17] <= 0.00031447211222257465) {
                                if (features[22] <= -551.5) {
                                    return 0.5;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 0.3389735221862793) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[9] <= 0.1428571492433548) {
                            if (features[22] <= -1075.5) {
                                return 1.0;
                            }
                            return 0.0759493670886076;
                        }
                        if (features[17] <= 0.002097809745464474) {
                            return 0.0;
                        }
                        return 0.8888888888888888;
                    }
                    if (features[30] <= 6.5) {
                        if (features[33] <= 4.5) {
                            if (features[18] <= 0.6676093935966492) {
                                if (features[13] <= 6.5) {
                                    if (features[18] <= 0.4132542908191681) {
                                        return 0.5;
                                    }
                                    return 1.0;
                                }
                                if (features[15] <= 0.41144615411758423) {
                                    return 0.16766467065868262;
                                }
                                return 0.4148936170212766;
                            }
                            if (features[30] <= 3.0) {
                                if (features[33] <= 3.5) {
                                    return 0.8095238095238095;
                                }
                                return 0.6363636363636364;
                            }
                            if (features[17] <= 0.0008324001100845635) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[20] <= 0.01360000018030405) {
                            if (features[8] <= 0.36666667461395264) {
                                if (features[36] <= 0.5) {
                                    return 0.17652764306498545;
                                }
                                return 0.08944281524926687;
                            }
                            if (features[33] <= 10.5) {
                                return 0.22413793103448276;
                            }
                            return 0.6666666666666666;
                        }
                        if (features[11] <= 0.0714285746216774) {
                            if (features[9] <= 0.0625) {
                                return 0.8837209302325582;
                            }
                            return 0.16666666666666666;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.6214165091514587) {
                        if (features[25] <= 0.5833333432674408) {
                            if (features[21] <= -0.5) {
                                if (features[6] <= 67.0) {
                                    return 0.2;
                                }
                                return 0.8461538461538461;
                            }
                            if (features[17] <= 0.0005897841474507004) {
                                return 0.13758389261744966;
                            }
                            return 0.30445544554455445;
                        }
                        if (features[29] <= 1.5) {
                            if (features[35] <= 9265.0) {
                                return 0.9452054794520548;
                            }
                            return 0.0;
                        }
                        if (features[33] <= 7.5) {
                            return 0.05333333333333334;
                        }
                        return 0.8260869565217391;
                    }
                    if (features[1] <= 0.5) {
                        if (features[33] <= 17.5) {
                            if (features[18] <= 0.8162910044193268) {
                                return 0.6559139784946236;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[24] <= 0.5) {
                        if (features[33] <= 12.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.9337058663368225) {
                        return 0.06666666666666667;
                    }
                    return 1.0;
                }
                if (features[34] <= 12.5) {
                    if (features[27] <= 0.75) {
                        if (features[25] <= 0.2083333358168602) {
                            if (features[17] <= 0.00017885096167447045) {
                                if (features[33] <= 25.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[30] <= 515.0) {
                                if (features[9] <= 0.25833334028720856) {
                                    return 0.001941747572815534;
                                }
                                return 0.022222222222222223;
                            }
                            if (features[33] <= 18.0) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[18] <= 0.18687768280506134) {
                            if (features[15] <= 0.44712042808532715) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[11] <= 0.8333333432674408) {
                            if (features[35] <= 9409.0) {
                                return 0.0;
                            }
                            return 0.5;
                        }
                        return 1.0;
                    }
                    if (features[36] <= 0.5) {
                        if (features[34] <= 4.5) {
                            if (features[33] <= 10.0) {
                                return 1.0;
                            }
                            if (features[22] <= -501.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[15] <= 0.000756242690840736) {
                    if (features[13] <= 39.0) {
                        if (features[15] <= 0.0001816181611502543) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    return 0.0;
                }
                return 0.0;
            }
            if (features[25] <= 0.45000000298023224) {
                if (features[35] <= 9355.0) {
                    if (features[0] <= 0.5) {
                        if (features[10] <= 0.22500000149011612) {
                            if (features[29] <= 1.0) {
                                if (features[23] <= 4.75) {
                                    if (features[15] <= 0.11337437480688095) {
                                        return 0.7894736842105263;
                                    }
                                    return 0.06666666666666667;
                                }
                                return 0.0;
                            }
                            if (features[9] <= 0.2361111119389534) {
                                if (features[27] <= 2.166666626930237) {
                                    return 0.044444444444444446;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[10] <= 0.34784945845603943) {
                            if (features[30] <= 540.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.1666666679084301) {
                            if (features[9] <= 0.9000000059604645) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[9] <= 0.12857143208384514) {
                    if (features[26] <= 0.125) {
                        if (features[34] <= 5.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[18] <= 0.7347382605075836) {
                    if (features[34] <= 4.5) {
                        return 0.0;
                    }
                    return 1.0;
                }
                return 0.0;
            }
            if (features[12] <= 0.03077651560306549) {
                if (features[13] <= 26.5) {
                    if (features[32] <= 1.5) {
                        if (features[6] <= 6.5) {
                            return 0.3333333333333333;
                        }
                        if (features[10] <= 0.9375) {
                            if (features[6] <= 306.0) {
                                return 1.0;
                            }
                            return 0.75;
                        }
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[13] <= 34.0) {
                    if (features[26] <= 0.75) {
                        return 0.0;
                    }
                    if (features[17] <= 0.0005569364002440125) {
                        if (features[13] <= 30.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 1.0;
                }
                return 1.0;
            }
            if (features[1] <= 0.5) {
                if (features[13] <= 12.0) {
                    return 0.0;
                }
                if (features[17] <= 0.000341633363859728) {
                    if (features[17] <= 0.00029187180916778743) {
                        if (features[14] <= 3.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[14] <= 5.5) {
                    if (features[10] <= 0.03077651560306549) {
                        return 0.7241379310344828;
                    }
                    return 0.9545454545454546;
                }
                return 0.0;
            }
            if (features[29] <= 2.5) {
                if (features[11] <= 0.6875) {
                    if (features[13] <= 13.0) {
                        return 0.0;
                    }
                    return 1.0;
                }
                return 0.0;
            }
            if (features[18] <= 0.8833876550197601) {
                if (features[27] <= 1.75) {
                    return 0.0;
                }
                return 0.5;
            }
            return 1.0;
        }
        if (features[22] <= -1145.0) {
            if (features[26] <= 0.8452380895614624) {
                if (features[35] <= 9987.5) {
                    if (features[18] <= 0.12533216178417206) {
                        if (features[6] <= 16.5) {
                            if (features[21] <= -1000.5) {
                                if (features[10] <= 0.581250011920929) {
                                    if (features[21] <= -1152.5) {
                                        if (features[12] <= 0.3660714328289032) {
                                            if (features[26] <= 0.4166666716337204) {
                                                if (features[6] <= 0.0) {
                                                    return 0.0;
                                                }
                                                return 0.8571428571428571;
                                            }
                                            if (features[15] <= 0.000996476534055546) {
                                                return 0.9871794871794872;
                                            }
                                            return 0.4;
                                        }
                                        return 0.0;
                                    }
                                    if (features[28] <= 0.5) {
                                        if (features[30] <= 300.0) {
                                            if (features[21] <= -1146.5) {
                                                return 0.17567567567567569;
                                            }
                                            return 0.7936507936507936;
                                        }
                                        if (features[6] <= -3.5) {
                                            return 0.0;
                                        }
                                        return 0.8409090909090909;
                                    }
                                    if (features[31] <= 2.5) {
                                        if (features[35] <= 9785.5) {
                                            return 0.5;
                                        }
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 4.061204845129396e-05) {
                                    if (features[27] <= 1.5) {
                                        if (features[21] <= -1026.0) {
                                            return 0.0;
                                        }
                                        return 1.0;
                                    }
                                    return 1.0;
                                }
                                if (features[10] <= 0.6333333551883698) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[6] <= 0.5) {
                                if (features[6] <= -6.5) {
                                    if (features[12] <= 0.3100961595773697) {
                                        if (features[30] <= 445.0) {
                                            if (features[38] <= 0.5) {
                                                return 0.0450281425891182;
                                            }
                                            return 0.12176165803108809;
                                        }
                                        if (features[35] <= 9915.0) {
                                            return 0.140625;
                                        }
                                        return 0.525;
                                    }
                                    if (features[15] <= 3.510428905428853e-05) {
                                        return 0.0;
                                    }
                                    if (features[27] <= 1.75) {
                                        return 0.3707865168539326;
                                    }
                                    return 1.0;
                                }
                                if (features[32] <= -2897.5) {
                                    return 1.0;
                                }
                                if (features[10] <= 0.03452381119132042) {
                                    if (features[8] <= 0.1666666716337204) {
                                        return 0.2563600782778865;
                                    }
                                    return 1.0;
                                }
                                if (features[12] <= 0.023931624367833138) {
                                    return 0.30864197530864196;
                                }
                                return 0.08208955223880597;
                            }
                            if (features[6] <= 2.5) {
                                if (features[38] <= 0.5) {
                                    if (features[13] <= 54.5) {
                                        if (features[34] <= 3.5) {
                                            return 0.6926713947990544;
                                        }
                                        return 0.532258064516129;
                                    }
                                    if (features[8] <= 0.5833333432674408) {
                                        return 0.8888888888888888;
                                    }
                                    return 0.6379310344827587;
                                }
                                if (features[21] <= 0.5) {
                                    return 0.0;
                                }
                                if (features[35] <= 9834.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[8] <= 0.9166666567325592) {
                                if (features[6] <= 6.5) {
                                    if (features[38] <= 0.5) {
                                        return 0.47419354838709676;
                                    }
                                    return 0.02631578947368421;
                                }
                                if (features[14] <= 2.5) {
                                    return 0.40350877192982454;
                                }
                                return 0.2721791559000861;
                            }
                            if (features[13] <= 47.0) {
                                if (features[35] <= 9958.0) {
                                    return 0.96875;
                                }
                                return 0.6190476190476191;
                            }
                            if (features[6] <= 3.5) {
                                return 0.9230769230769231;
                            }
                            return 0.4235294117647059;
                        }
                        if (features[25] <= 0.39444445073604584) {
                            if (features[30] <= 0.5) {
                                if (features[34] <= 2.5) {
                                    if (features[14] <= 3.5) {
                                        if (features[9] <= 0.9226190447807312) {
                                            if (features[32] <= 1.5) {
                                                return 0.2560553633217993;
                                            }
                                            return 0.5377358490566038;
                                        }
                                        if (features[9] <= 0.984375) {
                                            return 1.0;
                                        }
                                        return 0.3333333333333333;
                                    }
                                    if (features[13] <= 29.0) {
                                        if (features[12] <= 0.09375) {
                                            return 0.25;
                                        }
                                        return 1.0;
                                    }
                                    if (features[33] <= 12.5) {
                                        return 0.17073170731707318;
                                    }
                                    return 0.014598540145985401;
                                }
                                if (features[10] <= 0.04105263203382492) {
                                    if (features[13] <= 13.5) {
                                        if (features[33] <= 24.5) {
                                            return 0.7875;
                                        }
                                        return 0.0;
                                    }
                                    if (features[13] <= 16.0) {
                                        return 0.0;
                                    }
                                    return 0.5535714285714286;
                                }
                                if (features[11] <= 0.5108333379030228) {
                                    if (features[8] <= 0.32500000298023224) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            if (features[9] <= 0.6172161400318146) {
                                if (features[22] <= -1201.5) {
                                    if (features[23] <= 0.75) {
                                        if (features[33] <= 8.5) {
                                            return 0.9327731092436975;
                                        }
                                        return 0.0;
                                    }
                                    if (features[13] <= 16.0) {
                                        return 0.7142857142857143;
                                    }
                                    return 0.12658227848101267;
                                }
                                if (features[6] <= 103.5) {
                                    if (features[21] <= -1000.5) {
                                        return 0.6481481481481481;
                                    }
                                    return 0.1822064056939502;
                                }
                                if (features[12] <= 0.286535307765007) {
                                    return 0.0814857024450891;
                                }
                                return 0.20029027576197386;
                            }
                            if (features[21] <= -0.5) {
                                if (features[13] <= 31.0) {
                                    if (features[17] <= 0.00014949186879675835) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[17] <= 0.20091520994901657) {
                                    return 0.9803921568627451;
                                }
                                return 0.0;
                            }
                            if (features[13] <= 55.5) {
                                if (features[37] <= 0.5) {
                                    return 0.388;
                                }
                                return 1.0;
                            }
                            if (features[12] <= 0.004999999888241291) {
                                return 0.5714285714285714;
                            }
                            return 0.16062176165803108;
                        }
                        if (features[9] <= 0.6909814476966858) {
                            if (features[33] <= 8.5) {
                                if (features[29] <= 1.0) {
                                    if (features[13] <= 14.5) {
                                        if (features[28] <= 1.5) {
                                            return 0.28031037827352084;
                                        }
                                        return 0.7090663058186739;
                                    }
                                    if (features[35] <= 9863.5) {
                                        return 0.14955875522526707;
                                    }
                                    return 0.2570281124497992;
                                }
                                if (features[21] <= -1000.5) {
                                    if (features[12] <= 0.17142857611179352) {
                                        return 0.975;
                                    }
                                    return 0.6;
                                }
                                if (features[38] <= 0.5) {
                                    return 0.3081896551724138;
                                }
                                return 0.12793243665936815;
                            }
                            if (features[15] <= 0.20111090689897537) {
                                if (features[25] <= 0.6547619104385376) {
                                    if (features[20] <= 0.07484999857842922) {
                                        return 0.18589321028345418;
                                    }
                                    return 0.10352002774406104;
                                }
                                if (features[13] <= 16.5) {
                                    return 0.48705882352941177;
                                }
                                return 0.3004016064257028;
                            }
                            if (features[38] <= 0.5) {
                                if (features[18] <= 0.11381104588508606) {
                                    return 0.7989130434782609;
                                }
                                return 0.0;
                            }
                            if (features[34] <= 4.5) {
                                return 0.32666666666666666;
                            }
                            return 0.6792452830188679;
                        }
                        if (features[30] <= 0.5) {
                            if (features[19] <= 0.5) {
                                if (features[15] <= 0.020757576916366816) {
                                    if (features[15] <= 0.0007121643575374037) {
                                        return 0.68;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[12] <= 0.3199999928474426) {
                                if (features[14] <= 4.5) {
                                    return 0.9178082191780822;
                                }
                                return 0.3333333333333333;
                            }
                            return 0.0;
                        }
                        if (features[33] <= 8.5) {
                            if (features[35] <= 9560.0) {
                                if (features[38] <= 0.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[30] <= 355.0) {
                                return 0.2236842105263158;
                            }
                            return 0.631578947368421;
                        }
                        if (features[21] <= -501.0) {
                            if (features[20] <= 0.38964998722076416) {
                                return 0.8018867924528302;
                            }
                            return 0.0;
                        }
                        if (features[6] <= 20.5) {
                            return 0.0;
                        }
                        return 0.4972972972972973;
                    }
                    if (features[18] <= 0.40037739276885986) {
                        if (features[38] <= 0.5) {
                            if (features[9] <= 0.6258741319179535) {
                                if (features[8] <= 0.5357142984867096) {
                                    if (features[12] <= 0.47727273404598236) {
                                        if (features[18] <= 0.20233874022960663) {
                                            if (features[33] <= 6.5) {
                                                return 1.0;
                                            }
                                            return 0.4618834080717489;
                                        }
                                        if (features[30] <= 0.5) {
                                            return 0.25;
                                        }
                                        return 0.7884615384615384;
                                    }
                                    return 0.0;
                                }
                                return 0.0;
                            }
                            if (features[32] <= 4.5) {
                                if (features[10] <= 0.24038461595773697) {
                                    if (features[8] <= 0.8333333432674408) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[13] <= 158.0) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        if (features[13] <= 30.5) {
                            if (features[17] <= 0.013239881489425898) {
                                if (features[11] <= 0.16228070110082626) {
                                    if (features[33] <= 22.0) {
                                        if (features[21] <= -500.5) {
                                            return 1.0;
                                        }
                                        return 0.516642547033285;
                                    }
                                    if (features[24] <= 8.5) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[17] <= 0.001573241432197392) {
                                    if (features[15] <= 0.4208056628704071) {
                                        return 0.2808988764044944;
                                    }
                                    return 1.0;
                                }
                                if (features[12] <= 0.22121212631464005) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[26] <= 0.10000000149011612) {
                                return 1.0;
                            }
                            if (features[35] <= 9976.5) {
                                if (features[18] <= 0.36539599299430847) {
                                    return 0.01818181818181818;
                                }
                                return 0.25;
                            }
                            if (features[13] <= 25.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[25] <= 0.5833333432674408) {
                            if (features[15] <= 0.4073876887559891) {
                                if (features[8] <= 0.3095238208770752) {
                                    if (features[13] <= 88.5) {
                                        return 0.12180451127819548;
                                    }
                                    return 0.7857142857142857;
                                }
                                if (features[33] <= 12.5) {
                                    return 0.19724770642201836;
                                }
                                return 0.5432098765432098;
                            }
                            if (features[33] <= 8.0) {
                                if (features[35] <= 9938.0) {
                                    return 0.0;
                                }
                                return 0.5;
                            }
                            if (features[1] <= 0.5) {
                                return 0.9803921568627451;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 9964.5) {
                            if (features[35] <= 9915.5) {
                                if (features[26] <= 0.5833333432674408) {
                                    return 0.5454545454545454;
                                }
                                return 0.8846153846153846;
                            }
                            if (features[18] <= 0.27883943915367126) {
                                return 0.0;
                            }
                            return 0.75;
                        }
                        return 1.0;
                    }
                    if (features[1] <= 0.5) {
                        if (features[4] <= 0.5) {
                            if (features[25] <= 0.36666667461395264) {
                                if (features[18] <= 0.6852799355983734) {
                                    if (features[9] <= 0.20738636702299118) {
                                        if (features[18] <= 0.5485482811927795) {
                                            return 0.6923076923076923;
                                        }
                                        return 0.05172413793103448;
                                    }
                                    if (features[13] <= 28.5) {
                                        return 0.0;
                                    }
                                    return 0.7837837837837838;
                                }
                                if (features[37] <= 0.5) {
                                    if (features[30] <= 3.0) {
                                        return 0.9772727272727273;
                                    }
                                    return 0.7272727272727273;
                                }
                                return 0.0;
                            }
                            if (features[33] <= 11.5) {
                                if (features[33] <= 10.5) {
                                    if (features[35] <= 9563.5) {
                                        return 0.1111111111111111;
                                    }
                                    return 0.7830188679245284;
                                }
                                if (features[20] <= 0.006000000052154064) {
                                    return 0.46601941747572817;
                                }
                                return 0.8444444444444444;
                            }
                            if (features[22] <= -1202.5) {
                                return 0.0;
                            }
                            if (features[14] <= 2.5) {
                                return 0.9625;
                            }
                            return 0.7777777777777778;
                        }
                        if (features[33] <= 5.5) {
                            return 0.0;
                        }
                        if (features[21] <= -1000.5) {
                            if (features[12] <= 0.1428571492433548) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[30] <= 290.0) {
                            if (features[18] <= 0.8020438551902771) {
                                return 0.2708333333333333;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[35] <= 9951.5) {
                        if (features[10] <= 0.20000000298023224) {
                            if (features[14] <= 1.0) {
                                if (features[9] <= 0.2142857164144516) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[17] <= 0.0006473762332461774) {
                                return 0.0;
                            }
                            if (features[17] <= 0.09448562562465668) {
                                return 0.8;
                            }
                            return 0.0;
                        }
                        if (features[24] <= 3.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[33] <= 12.5) {
                        if (features[13] <= 16.5) {
                            return 1.0;
                        }
                        if (features[35] <= 9968.5) {
                            if (features[17] <= 0.02705271862214431) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[10] <= 0.09545454755425453) {
                            return 0.16666666666666666;
                        }
                        return 1.0;
                    }
                    if (features[25] <= 0.4166666716337204) {
                        return 0.0;
                    }
                    if (features[25] <= 0.5833333432674408) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[20] <= 0.009450000012293458) {
                    if (features[38] <= 0.5) {
                        if (features[35] <= 9995.5) {
                            if (features[21] <= -1154.5) {
                                if (features[13] <= 11.0) {
                                    return 0.0;
                                }
                                if (features[21] <= -1352.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[20] <= 9.999999747378752e-05) {
                                if (features[15] <= 0.047945210710167885) {
                                    if (features[6] <= -1.5) {
                                        if (features[30] <= 5.5) {
                                            return 1.0;
                                        }
                                        return 0.10049019607843138;
                                    }
                                    if (features[9] <= 0.9393382370471954) {
                                        return 0.361596548004315;
                                    }
                                    return 0.5969696969696969;
                                }
                                if (features[18] <= 0.75239297747612) {
                                    if (features[33] <= 26.5) {
                                        return 0.7142857142857143;
                                    }
                                    return 0.0625;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 0.000234962411923334) {
                                return 0.0;
                            }
                            if (features[34] <= 5.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[6] <= 0.5) {
                            if (features[18] <= 3.960786898460356e-06) {
                                if (features[13] <= 16.5) {
                                    if (features[26] <= 0.4166666716337204) {
                                        if (features[2] <= 0.5) {
                                            return 0.0784313725490196;
                                        }
                                        return 0.7;
                                    }
                                    if (features[28] <= 0.5) {
                                        return 0.5560747663551402;
                                    }
                                    return 0.0;
                                }
                                if (features[4] <= 0.5) {
                                    return 1.0;
                                }
                                if (features[12] <= 0.4270833283662796) {
                                    return 0.10187667560321716;
                                }
                                return 1.0;
                            }
                            if (features[31] <= 1.5) {
                                if (features[8] <= 0.25) {
                                    return 1.0;
                                }
                                if (features[18] <= 4.9602127091930015e-05) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[30] <= 215.0) {
                                if (features[6] <= -1.5) {
                                    return 0.875;
                                }
                                return 0.3;
                            }
                            if (features[11] <= 0.1180555559694767) {
                                return 0.0;
                            }
                            return 0.5;
                        }
                        if (features[37] <= 0.5) {
                            if (features[23] <= 3.416666626930237) {
                                if (features[14] <= 2.5) {
                                    if (features[21] <= -1153.5) {
                                        return 0.9462809917355371;
                                    }
                                    return 0.6374015748031496;
                                }
                                if (features[24] <= 0.5) {
                                    return 0.09230769230769231;
                                }
                                return 0.5752253652471246;
                            }
                            if (features[12] <= 0.2785947769880295) {
                                if (features[33] <= 12.5) {
                                    return 0.47474747474747475;
                                }
                                return 0.30442477876106194;
                            }
                            if (features[10] <= 0.40238095819950104) {
                                return 0.5375;
                            }
                            return 1.0;
                        }
                        if (features[29] <= 1.0) {
                            if (features[5] <= 0.5) {
                                if (features[33] <= 8.5) {
                                    return 0.6578947368421053;
                                }
                                return 0.20214395099540583;
                            }
                            if (features[17] <= 0.00043237807403784245) {
                                return 1.0;
                            }
                            return 0.3333333333333333;
                        }
                        if (features[18] <= 3.3589992199267726e-05) {
                            if (features[4] <= 0.5) {
                                return 1.0;
                            }
                            return 0.5;
                        }
                        if (features[1] <= 0.5) {
                            return 0.75;
                        }
                        return 0.0;
                    }
                    if (features[17] <= 0.0057888031005859375) {
                        if (features[18] <= 0.20928413420915604) {
                            if (features[25] <= 0.4722222238779068) {
                                if (features[21] <= -994.5) {
                                    if (features[17] <= 0.00018985581846209243) {
                                        if (features[9] <= 0.4416666626930237) {
                                            return 0.31666666666666665;
                                        }
                                        return 0.7692307692307693;
                                    }
                                    if (features[10] <= 0.4722222089767456) {
                                        return 0.9811320754716981;
                                    }
                                    return 0.0;
                                }
                                if (features[15] <= 0.28750644624233246) {
                                    if (features[2] <= 0.5) {
                                        return 0.18413524057217165;
                                    }
                                    return 0.453382084095064;
                                }
                                if (features[6] <= -5.5) {
                                    return 0.926829268292683;
                                }
                                return 0.377431906614786;
                            }
                            if (features[21] <= -994.5) {
                                if (features[14] <= 3.5) {
                                    if (features[32] <= 1.5) {
                                        return 0.75;
                                    }
                                    return 0.9555555555555556;
                                }
                                if (features[17] <= 7.2700836426520254e-06) {
                                    return 1.0;
                                }
                                return 0.30434782608695654;
                            }
                            if (features[29] <= 1.0) {
                                if (features[17] <= 0.0036416486836969852) {
                                    return 0.4186173108328797;
                                }
                                return 0.7252747252747253;
                            }
                            if (features[10] <= 0.1566922441124916) {
                                return 0.21840873634945399;
                            }
                            return 0.4878048780487805;
                        }
                        if (features[15] <= 0.49613137543201447) {
                            if (features[8] <= 0.4375) {
                                if (features[17] <= 5.8038274801219814e-05) {
                                    if (features[25] <= 0.22500000149011612) {
                                        return 0.06666666666666667;
                                    }
                                    return 0.7551020408163265;
                                }
                                if (features[33] <= 6.5) {
                                    return 0.175;
                                }
                                return 0.5434083601286174;
                            }
                            if (features[17] <= 0.0011029460583813488) {
                                if (features[13] <= 30.0) {
                                    return 0.3333333333333333;
                                }
                                return 0.8778625954198473;
                            }
                            return 0.0;
                        }
                        if (features[30] <= 9.5) {
                            if (features[14] <= 5.5) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[10] <= 0.17232143133878708) {
                            if (features[18] <= 0.4158526062965393) {
                                return 0.3333333333333333;
                            }
                            return 1.0;
                        }
                        if (features[9] <= 0.5669642984867096) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[30] <= 445.0) {
                        if (features[4] <= 0.5) {
                            if (features[9] <= 0.055727554485201836) {
                                if (features[15] <= 0.5301576554775238) {
                                    if (features[1] <= 0.5) {
                                        return 0.24423963133640553;
                                    }
                                    return 0.043689320388349516;
                                }
                                if (features[17] <= 0.22829434275627136) {
                                    return 0.9;
                                }
                                return 0.46153846153846156;
                            }
                            if (features[17] <= 0.23338836431503296) {
                                if (features[1] <= 0.5) {
                                    return 0.5982142857142857;
                                }
                                return 0.3333333333333333;
                            }
                            if (features[18] <= 0.23418623954057693) {
                                return 0.0;
                            }
                            return 0.5;
                        }
                        if (features[15] <= 0.0032349952962249517) {
                            if (features[17] <= 0.033615730702877045) {
                                if (features[18] <= 0.0011071159024140798) {
                                    return 0.0;
                                }
                                return 0.8333333333333334;
                            }
                            if (features[35] <= 9993.0) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[14] <= 11.5) {
                            if (features[25] <= 0.5833333432674408) {
                                return 0.044347509996364956;
                            }
                            return 0.3673469387755102;
                        }
                        if (features[35] <= 9997.0) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[11] <= 0.11212121695280075) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[9] <= 0.0669642873108387) {
                    if (features[23] <= 3.5) {
                        if (features[20] <= 0.4461499862372875) {
                            if (features[18] <= 0.011121385265141726) {
                                if (features[20] <= 0.01360000018030405) {
                                    if (features[15] <= 0.003476683545159176) {
                                        if (features[18] <= 0.0004798843729076907) {
                                            return 0.6896551724137931;
                                        }
                                        return 0.15;
                                    }
                                    if (features[35] <= 9996.5) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[15] <= 0.3369395285844803) {
                                    if (features[32] <= -25.0) {
                                        return 1.0;
                                    }
                                    return 0.1791044776119403;
                                }
                                return 1.0;
                            }
                            if (features[17] <= 0.08837230317294598) {
                                if (features[35] <= 9989.5) {
                                    return 0.0;
                                }
                                if (features[38] <= 0.5) {
                                    return 1.0;
                                }
                                return 0.8333333333333334;
                            }
                            return 0.0;
                        }
                        if (features[33] <= 8.5) {
                            if (features[13] <= 64.0) {
                                if (features[28] <= 1.5) {
                                    if (features[13] <= 19.5) {
                                        return 0.9250814332247557;
                                    }
                                    return 0.7384615384615385;
                                }
                                if (features[35] <= 9999.5) {
                                    return 0.9749023982152817;
                                }
                                return 0.9950062421972534;
                            }
                            return 0.0;
                        }
                        if (features[13] <= 45.0) {
                            if (features[17] <= 4.154721864324529e-06) {
                                if (features[14] <= 2.5) {
                                    return 0.5298013245033113;
                                }
                                return 0.3153153153153153;
                            }
                            if (features[15] <= 0.03584669716656208) {
                                return 0.13106796116504854;
                            }
                            return 0.6666666666666666;
                        }
                        if (features[13] <= 65.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[13] <= 17.5) {
                        if (features[17] <= 3.214621028746478e-05) {
                            if (features[33] <= 8.0) {
                                if (features[35] <= 9989.5) {
                                    if (features[13] <= 3.0) {
                                        return 0.5;
                                    }
                                    return 1.0;
                                }
                                if (features[24] <= 4.5) {
                                    return 0.9894736842105263;
                                }
                                return 0.9215686274509803;
                            }
                            if (features[35] <= 9994.5) {
                                if (features[1] <= 0.5) {
                                    return 0.2;
                                }
                                return 0.75;
                            }
                            if (features[12] <= 0.053418803960084915) {
                                return 0.6296296296296297;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 8.0) {
                            if (features[17] <= 3.536008625815157e-05) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.04176151566207409) {
                            if (features[35] <= 9993.0) {
                                return 0.8571428571428571;
                            }
                            return 0.17142857142857143;
                        }
                        if (features[11] <= 0.1180555559694767) {
                            return 0.9090909090909091;
                        }
                        return 0.0;
                    }
                    if (features[33] <= 8.0) {
                        if (features[30] <= 5.5) {
                            if (features[35] <= 9997.0) {
                                if (features[24] <= 4.5) {
                                    return 0.5;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[34] <= 2.5) {
                            return 0.5;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.008365777786821127) {
                        if (features[16] <= 0.5) {
                            if (features[18] <= 0.008701798738911748) {
                                return 0.06329113924050633;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 11.5) {
                            return 0.5588235294117647;
                        }
                        return 0.175;
                    }
                    if (features[13] <= 20.5) {
                        return 0.3333333333333333;
                    }
                    return 1.0;
                }
                if (features[8] <= 0.5857143104076385) {
                    if (features[18] <= 0.222489632666111) {
                        if (features[20] <= 0.4461499862372875) {
                            if (features[9] <= 0.5050505250692368) {
                                if (features[12] <= 0.14718615263700485) {
                                    if (features[13] <= 18.5) {
                                        return 0.9041095890410958;
                                    }
                                    return 0.6759776536312849;
                                }
                                if (features[33] <= 8.5) {
                                    return 0.5;
                                }
                                return 0.0;
                            }
                            if (features[21] <= -500.5) {
                                return 1.0;
                            }
                            if (features[17] <= 0.00010930570351774804) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 8.5) {
                            if (features[23] <= 2.5) {
                                if (features[1] <= 0.5) {
                                    return 0.35294117647058826;
                                }
                                return 0.7096774193548387;
                            }
                            if (features[1] <= 0.5) {
                                return 0.972972972972973;
                            }
                            return 0.0;
                        }
                        if (features[15] <= 0.18093325942754745) {
                            if (features[10] <= 0.17424242943525314) {
                                return 0.2163265306122449;
                            }
                            return 0.5806451612903226;
                        }
                        if (features[11] <= 0.0555555559694767) {
                            return 0.9230769230769231;
                        }
                        return 0.2857142857142857;
                    }
                    return 1.0;
                }
                if (features[18] <= 0.004714507260359824) {
                    if (features[33] <= 17.5) {
                        if (features[10] <= 0.13106685131788254) {
                            return 1.0;
                        }
                        if (features[15] <= 0.33784036338329315) {
                            if (features[15] <= 3.114973651463515e-06) {
                                return 0.25;
                            }
                            return 0.0;
                        }
                        return 1.0;
                    }
                    return 1.0;
                }
                if (features[12] <= 0.047727273777127266) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[24] <= 1.5) {
                if (features[18] <= 0.006271518301218748) {
                    if (features[37] <= 0.5) {
                        if (features[15] <= 0.00393538037315011) {
                            if (features[32] <= 1.5) {
                                if (features[34] <= 1.5) {
                                    if (features[14] <= 0.5) {
                                        if (features[13] <= 15.5) {
                                            if (features[15] <= 4.440891643753275e-06) {
                                                return 0.5108225108225108;
                                            }
                                            return 0.17796610169491525;
                                        }
                                        if (features[5] <= 0.5) {
                                            return 0.9502164502164502;
                                        }
                                        return 0.1;
                                    }
                                    if (features[35] <= 9986.5) {
                                        if (features[13] <= 13.5) {
                                            return 0.20870002514458133;
                                        }
                                        return 0.4688318491356731;
                                    }
                                    if (features[35] <= 9997.5) {
                                        return 0.47614840989399293;
                                    }
                                    return 0.6454293628808865;
                                }
                                if (features[18] <= 0.0011168628698214889) {
                                    if (features[35] <= 9994.5) {
                                        if (features[33] <= 6.5) {
                                            return 0.19368369109301753;
                                        }
                                        return 0.07445099089448312;
                                    }
                                    if (features[29] <= 1.0) {
                                        return 0.3717421124828532;
                                    }
                                    return 0.17532467532467533;
                                }
                                if (features[15] <= 6.736100112902932e-05) {
                                    if (features[1] <= 0.5) {
                                        return 0.4166666666666667;
                                    }
                                    return 0.8478260869565217;
                                }
                                if (features[35] <= 9615.0) {
                                    return 0.65;
                                }
                                return 0.2921108742004264;
                            }
                            if (features[10] <= 0.4583333283662796) {
                                if (features[1] <= 0.5) {
                                    if (features[35] <= 9992.5) {
                                        if (features[9] <= 0.10555555671453476) {
                                            return 0.4298880842659645;
                                        }
                                        return 0.2691292875989446;
                                    }
                                    if (features[20] <= 0.05649999901652336) {
                                        return 0.7947598253275109;
                                    }
                                    return 0.0;
                                }
                                if (features[33] <= 6.5) {
                                    if (features[11] <= 0.2916666716337204) {
                                        return 0.6434108527131783;
                                    }
                                    return 0.17391304347826086;
                                }
                                if (features[14] <= 2.5) {
                                    return 0.7391304347826086;
                                }
                                return 1.0;
                            }
                            if (features[9] <= 0.9375) {
                                return 0.0;
                            }
                            if (features[18] <= 0.005107528297230601) {
                                if (features[18] <= 1.3329295597941382e-05) {
                                    return 1.0;
                                }
                                return 0.7608695652173914;
                            }
                            return 0.0;
                        }
                        if (features[15] <= 0.06309911981225014) {
                            if (features[38] <= 0.5) {
                                if (features[6] <= 108.0) {
                                    if (features[33] <= 1.5) {
                                        return 0.0;
                                    }
                                    if (features[18] <= 0.005390566075220704) {
                                        return 0.8421052631578947;
                                    }
                                    return 0.125;
                                }
                                if (features[35] <= 9989.5) {
                                    if (features[30] <= 285.0) {
                                        return 0.5810055865921788;
                                    }
                                    return 0.1388888888888889;
                                }
                                if (features[10] <= 0.05277777835726738) {
                                    return 0.797979797979798;
                                }
                                return 0.5974025974025974;
                            }
                            if (features[29] <= 1.5) {
                                if (features[17] <= 0.017799638211727142) {
                                    if (features[33] <= 4.5) {
                                        return 0.3669724770642202;
                                    }
                                    return 0.5757575757575758;
                                }
                                return 1.0;
                            }
                            if (features[34] <= 3.0) {
                                if (features[10] <= 0.45000000298023224) {
                                    return 0.03125;
                                }
                                return 1.0;
                            }
                            if (features[9] <= 0.25) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[22] <= -1152.5) {
                            if (features[15] <= 0.575142502784729) {
                                if (features[34] <= 3.5) {
                                    if (features[18] <= 4.247578203830926e-06) {
                                        return 0.0;
                                    }
                                    return 0.5;
                                }
                                if (features[6] <= -2.5) {
                                    return 0.0;
                                }
                                return 0.7777777777777778;
                            }
                            if (features[17] <= 0.8251514434814453) {
                                if (features[11] <= 0.5) {
                                    return 0.575;
                                }
                                return 0.0;
                            }
                            if (features[20] <= 0.007600000128149986) {
                                return 0.09523809523809523;
                            }
                            return 1.0;
                        }
                        if (features[6] <= -2.5) {
                            return 0.0;
                        }
                        if (features[15] <= 0.41234830021858215) {
                            if (features[10] <= 0.1180555559694767) {
                                return 0.7521286660359509;
                            }
                            return 0.9050279329608939;
                        }
                        if (features[13] <= 6.0) {
                            return 0.8157894736842105;
                        }
                        return 0.979381443298969;
                    }
                    if (features[20] <= 0.000699999975040555) {
                        if (features[33] <= 2.5) {
                            if (features[17] <= 0.027259076945483685) {
                                if (features[34] <= 3.5) {
                                    if (features[10] <= 0.06666666828095913) {
                                        if (features[35] <= 9915.5) {
                                            return 0.7635135135135135;
                                        }
                                        return 0.9563025210084034;
                                    }
                                    return 0.0;
                                }
                                if (features[13] <= 10.0) {
                                    if (features[35] <= 9831.0) {
                                        return 0.0;
                                    }
                                    return 0.6764705882352942;
                                }
                                if (features[34] <= 7.5) {
                                    return 0.13333333333333333;
                                }
                                return 0.6666666666666666;
                            }
                            if (features[14] <= 2.5) {
                                if (features[15] <= 0.05000429227948189) {
                                    return 1.0;
                                }
                                if (features[34] <= 5.5) {
                                    return 0.06779661016949153;
                                }
                                return 0.5;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 9997.5) {
                            if (features[15] <= 0.0018143572960980237) {
                                if (features[35] <= 9976.5) {
                                    if (features[1] <= 0.5) {
                                        return 0.04074367088607595;
                                    }
                                    return 0.2631578947368421;
                                }
                                if (features[33] <= 5.5) {
                                    return 0.22910216718266255;
                                }
                                return 0.04526748971193416;
                            }
                            if (features[15] <= 0.15536001324653625) {
                                if (features[33] <= 4.5) {
                                    return 0.6944444444444444;
                                }
                                return 0.14705882352941177;
                            }
                            return 1.0;
                        }
                        if (features[32] <= -142.0) {
                            return 1.0;
                        }
                        if (features[15] <= 0.028153732419013977) {
                            if (features[33] <= 4.5) {
                                return 0.38235294117647056;
                            }
                            return 0.11827956989247312;
                        }
                        if (features[9] <= 0.6666666716337204) {
                            return 1.0;
                        }
                        return 0.15384615384615385;
                    }
                    if (features[35] <= 9995.5) {
                        if (features[18] <= 0.000871333759278059) {
                            if (features[15] <= 0.004701258148998022) {
                                if (features[1] <= 0.5) {
                                    if (features[13] <= 13.5) {
                                        return 0.027434842249657063;
                                    }
                                    return 0.07741935483870968;
                                }
                                if (features[16] <= 0.5) {
                                    return 0.11016949152542373;
                                }
                                return 0.4426229508196721;
                            }
                            if (features[34] <= 18.5) {
                                if (features[17] <= 0.0008387720445170999) {
                                    return 0.7254901960784313;
                                }
                                return 0.21428571428571427;
                            }
                            return 1.0;
                        }
                        if (features[1] <= 0.5) {
                            if (features[33] <= 3.5) {
                                if (features[18] <= 0.0024397774832323194) {
                                    return 0.125;
                                }
                                return 1.0;
                            }
                            if (features[13] <= 33.5) {
                                return 0.11904761904761904;
                            }
                            return 0.41304347826086957;
                        }
                        if (features[33] <= 6.0) {
                            if (features[18] <= 0.00106435630004853) {
                                return 0.0;
                            }
                            return 0.8333333333333334;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.0012055092956870794) {
                        if (features[18] <= 3.7331531075324165e-06) {
                            if (features[10] <= 0.18333333730697632) {
                                if (features[35] <= 9998.5) {
                                    return 0.3492063492063492;
                                }
                                return 0.6301369863013698;
                            }
                            return 0.0;
                        }
                        if (features[17] <= 0.0005126690957695246) {
                            if (features[18] <= 0.0009922961180564016) {
                                return 0.07746478873239436;
                            }
                            return 0.4;
                        }
                        if (features[35] <= 9996.5) {
                            return 1.0;
                        }
                        return 0.19047619047619047;
                    }
                    if (features[34] <= 1.5) {
                        if (features[13] <= 11.0) {
                            return 0.0;
                        }
                        if (features[13] <= 46.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[9] <= 0.0555555559694767) {
                        if (features[12] <= 0.0833333358168602) {
                            return 0.9047619047619048;
                        }
                        return 0.0;
                    }
                    return 0.5;
                }
                if (features[18] <= 0.12639296799898148) {
                    if (features[13] <= 6.5) {
                        if (features[17] <= 6.354230572469532e-05) {
                            if (features[33] <= 6.5) {
                                if (features[35] <= 9890.5) {
                                    if (features[34] <= 1.5) {
                                        if (features[18] <= 0.09902375191450119) {
                                            return 0.023809523809523808;
                                        }
                                        return 1.0;
                                    }
                                    if (features[34] <= 2.5) {
                                        return 0.7142857142857143;
                                    }
                                    return 0.2727272727272727;
                                }
                                if (features[30] <= 5.5) {
                                    if (features[33] <= 5.5) {
                                        return 0.8048780487804879;
                                    }
                                    return 0.664179104477612;
                                }
                                if (features[18] <= 0.015400034142658114) {
                                    return 0.0;
                                }
                                return 0.3333333333333333;
                            }
                            if (features[13] <= 1.5) {
                                if (features[34] <= 6.5) {
                                    if (features[18] <= 0.012023279909044504) {
                                        return 1.0;
                                    }
                                    return 0.375;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 0.007587139494717121) {
                                if (features[35] <= 9913.0) {
                                    return 0.0;
                                }
                                return 0.7272727272727273;
                            }
                            if (features[15] <= 0.004179293362540193) {
                                return 0.0927536231884058;
                            }
                            return 0.42857142857142855;
                        }
                        if (features[33] <= 8.5) {
                            if (features[15] <= 0.002886667032726109) {
                                if (features[35] <= 9971.5) {
                                    if (features[17] <= 0.004505967255681753) {
                                        return 0.35051546391752575;
                                    }
                                    return 0.5393258426966292;
                                }
                                if (features[18] <= 0.02452962100505829) {
                                    return 0.3560606060606061;
                                }
                                return 0.743421052631579;
                            }
                            if (features[30] <= 5.5) {
                                if (features[35] <= 9971.5) {
                                    return 0.5653710247349824;
                                }
                                return 0.8205128205128205;
                            }
                            return 0.0;
                        }
                        if (features[15] <= 0.0005469780880957842) {
                            if (features[35] <= 9910.0) {
                                if (features[35] <= 9886.5) {
                                    return 0.13636363636363635;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 9973.5) {
                            if (features[15] <= 0.0006826939061284065) {
                                return 1.0;
                            }
                            return 0.15789473684210525;
                        }
                        if (features[17] <= 0.0014658994041383266) {
                            return 0.6976744186046512;
                        }
                        return 0.23333333333333334;
                    }
                    if (features[17] <= 0.00035824792576022446) {
                        if (features[35] <= 9994.5) {
                            if (features[30] <= 0.5) {
                                if (features[13] <= 15.5) {
                                    if (features[13] <= 8.5) {
                                        return 0.375;
                                    }
                                    return 0.8;
                                }
                                if (features[14] <= 1.5) {
                                    return 0.7083333333333334;
                                }
                                return 0.4838709677419355;
                            }
                            if (features[30] <= 325.0) {
                                if (features[18] <= 0.01755697838962078) {
                                    return 0.47627118644067795;
                                }
                                return 0.5992329817833174;
                            }
                            if (features[6] <= -180.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[11] <= 0.04545454680919647) {
                            if (features[33] <= 4.5) {
                                if (features[33] <= 3.5) {
                                    return 0.9038461538461539;
                                }
                                return 0.6597938144329897;
                            }
                            if (features[17] <= 0.00028974378074053675) {
                                return 0.9122807017543859;
                            }
                            return 0.5652173913043478;
                        }
                        if (features[12] <= 0.4409722238779068) {
                            if (features[10] <= 0.75) {
                                return 0.7326732673267327;
                            }
                            return 0.0;
                        }
                        if (features[31] <= 1.0) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[30] <= 0.5) {
                        if (features[33] <= 8.5) {
                            if (features[13] <= 15.5) {
                                if (features[34] <= 5.5) {
                                    return 0.9214659685863874;
                                }
                                return 0.5;
                            }
                            if (features[15] <= 0.06761248409748077) {
                                return 0.7126168224299065;
                            }
                            return 0.8878504672897196;
                        }
                        if (features[14] <= 3.5) {
                            if (features[33] <= 9.5) {
                                return 0.0625;
                            }
                            return 0.5263157894736842;
                        }
                        return 1.0;
                    }
                    if (features[20] <= 0.06409999914467335) {
                        if (features[32] <= 1.5) {
                            if (features[31] <= 1.0) {
                                return 0.6082474226804123;
                            }
                            return 0.25;
                        }
                        if (features[35] <= 9983.5) {
                            return 0.6133333333333333;
                        }
                        return 0.8211382113821138;
                    }
                    if (features[20] <= 0.4461499862372875) {
                        if (features[13] <= 16.5) {
                            return 0.7857142857142857;
                        }
                        return 0.990909090909091;
                    }
                    if (features[15] <= 0.014932271093130112) {
                        return 0.3076923076923077;
                    }
                    return 0.8611111111111112;
                }
                if (features[15] <= 0.06703841686248779) {
                    if (features[33] <= 7.5) {
                        if (features[13] <= 5.5) {
                            if (features[35] <= 9894.5) {
                                if (features[18] <= 0.41590484976768494) {
                                    if (features[35] <= 9873.5) {
                                        return 0.16666666666666666;
                                    }
                                    return 1.0;
                                }
                                if (features[18] <= 0.45376230776309967) {
                                    return 1.0;
                                }
                                return 0.390625;
                            }
                            if (features[33] <= 5.5) {
                                return 1.0;
                            }
                            if (features[33] <= 6.5) {
                                return 0.6689655172413793;
                            }
                            return 0.4125;
                        }
                        if (features[18] <= 0.17859415709972382) {
                            if (features[17] <= 2.5534706765029114e-05) {
                                if (features[18] <= 0.1780305951833725) {
                                    return 0.8872180451127819;
                                }
                                return 0.25;
                            }
                            if (features[38] <= 0.5) {
                                return 0.7933884297520661;
                            }
                            return 0.3333333333333333;
                        }
                        if (features[34] <= 5.5) {
                            if (features[17] <= 0.49970845878124237) {
                                return 0.8903553299492386;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.31026478111743927) {
                            return 0.9375;
                        }
                        return 0.42857142857142855;
                    }
                    if (features[13] <= 6.0) {
                        if (features[15] <= 0.00033162620093207806) {
                            if (features[35] <= 9724.0) {
                                return 0.0;
                            }
                            if (features[11] <= 0.0555555559694767) {
                                return 0.35714285714285715;
                            }
                            return 0.8333333333333334;
                        }
                        if (features[17] <= 0.001886547019239515) {
                            if (features[18] <= 0.845110684633255) {
                                return 0.9696969696969697;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 9992.5) {
                            return 0.36363636363636365;
                        }
                        return 1.0;
                    }
                    if (features[30] <= 0.5) {
                        if (features[13] <= 77.5) {
                            if (features[14] <= 2.5) {
                                return 0.9860557768924303;
                            }
                            return 0.782608695652174;
                        }
                        if (features[16] <= 0.5) {
                            return 0.125;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 17.5) {
                        if (features[15] <= 0.03909273259341717) {
                            return 0.2727272727272727;
                        }
                        return 1.0;
                    }
                    if (features[9] <= 0.05000000074505806) {
                        return 0.9047619047619048;
                    }
                    return 0.5;
                }
                if (features[13] <= 7.5) {
                    if (features[18] <= 0.5682259202003479) {
                        if (features[15] <= 0.29823900759220123) {
                            if (features[15] <= 0.2953088879585266) {
                                if (features[34] <= 2.5) {
                                    return 0.7704918032786885;
                                }
                                return 0.92;
                            }
                            return 0.0;
                        }
                        if (features[34] <= 7.5) {
                            if (features[18] <= 0.4168965369462967) {
                                return 0.8782608695652174;
                            }
                            return 0.9836065573770492;
                        }
                        return 0.0;
                    }
                    if (features[17] <= 0.08622710779309273) {
                        if (features[17] <= 0.0008032795158214867) {
                            if (features[15] <= 0.2685527727007866) {
                                return 0.9473684210526315;
                            }
                            return 0.6666666666666666;
                        }
                        if (features[18] <= 0.5706102848052979) {
                            return 0.0;
                        }
                        return 0.632183908045977;
                    }
                    return 0.0;
                }
                if (features[33] <= 6.5) {
                    if (features[15] <= 0.3615943342447281) {
                        if (features[30] <= 305.0) {
                            if (features[14] <= 0.5) {
                                return 0.5625;
                            }
                            return 0.8600896860986547;
                        }
                        if (features[17] <= 0.004167217179201543) {
                            return 0.125;
                        }
                        return 1.0;
                    }
                    if (features[18] <= 0.4794195592403412) {
                        if (features[18] <= 0.4775160700082779) {
                            return 0.9380952380952381;
                        }
                        return 0.0;
                    }
                    if (features[21] <= 0.5) {
                        return 0.9829867674858223;
                    }
                    return 0.6666666666666666;
                }
                if (features[30] <= 0.5) {
                    if (features[10] <= 0.6875) {
                        if (features[18] <= 0.16583392024040222) {
                            return 0.75;
                        }
                        return 0.9961508852963818;
                    }
                    if (features[35] <= 9983.0) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[9] <= 0.1339285746216774) {
                    if (features[13] <= 63.5) {
                        return 0.9455445544554455;
                    }
                    return 0.2;
                }
                if (features[35] <= 9916.5) {
                    return 0.25925925925925924;
                }
                return 0.8620689655172413;
            }
            if (features[18] <= 0.0015112446271814406) {
                if (features[33] <= 4.5) {
                    if (features[6] <= -3.5) {
                        if (features[10] <= 0.02083333395421505) {
                            if (features[35] <= 9796.0) {
                                if (features[30] <= 350.0) {
                                    if (features[14] <= 0.5) {
                                        return 1.0;
                                    }
                                    if (features[33] <= 1.5) {
                                        return 0.6666666666666666;
                                    }
                                    return 0.046875;
                                }
                                if (features[13] <= 17.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[28] <= 1.0) {
                                if (features[13] <= 20.5) {
                                    if (features[6] <= -19.0) {
                                        return 0.35714285714285715;
                                    }
                                    return 0.6609195402298851;
                                }
                                if (features[30] <= 5.5) {
                                    return 1.0;
                                }
                                return 0.14705882352941177;
                            }
                            if (features[11] <= 0.1666666716337204) {
                                return 0.0;
                            }
                            return 0.5;
                        }
                        if (features[14] <= 7.5) {
                            if (features[18] <= 0.0004968255816493183) {
                                if (features[12] <= 0.02500000037252903) {
                                    if (features[18] <= 0.00010333186855859822) {
                                        return 0.05555555555555555;
                                    }
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[29] <= 1.5) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[35] <= 9992.5) {
                        if (features[28] <= 1.0) {
                            if (features[24] <= 2.5) {
                                if (features[13] <= 10.5) {
                                    if (features[7] <= 0.5) {
                                        return 0.7923387096774194;
                                    }
                                    return 0.9171597633136095;
                                }
                                if (features[6] <= 5.5) {
                                    return 0.8418404025880661;
                                }
                                return 0.6865518128053484;
                            }
                            if (features[4] <= 0.5) {
                                if (features[33] <= 3.5) {
                                    return 0.42857142857142855;
                                }
                                return 0.9904729499829874;
                            }
                            if (features[6] <= 13.5) {
                                return 0.9178240740740741;
                            }
                            return 0.763046544428773;
                        }
                        if (features[22] <= -1152.5) {
                            if (features[24] <= 2.5) {
                                if (features[33] <= 2.5) {
                                    return 0.9648682559598495;
                                }
                                return 0.42857142857142855;
                            }
                            if (features[11] <= 0.875) {
                                return 0.8191387559808613;
                            }
                            return 0.3584905660377358;
                        }
                        if (features[35] <= 9847.5) {
                            if (features[15] <= 0.00029717748111579567) {
                                return 0.4934971098265896;
                            }
                            return 0.8737541528239202;
                        }
                        if (features[36] <= 0.5) {
                            return 0.7270916334661355;
                        }
                        return 0.10869565217391304;
                    }
                    if (features[4] <= 0.5) {
                        if (features[9] <= 0.125) {
                            if (features[24] <= 2.5) {
                                if (features[3] <= 0.5) {
                                    return 0.8822988505747127;
                                }
                                return 0.9702842377260982;
                            }
                            if (features[37] <= 0.5) {
                                return 0.9761762954139369;
                            }
                            return 0.8576779026217228;
                        }
                        if (features[11] <= 0.875) {
                            if (features[24] <= 2.5) {
                                return 0.7551546391752577;
                            }
                            return 0.9223300970873787;
                        }
                        return 0.0;
                    }
                    if (features[13] <= 168.0) {
                        if (features[24] <= 2.5) {
                            if (features[6] <= 0.5) {
                                return 0.5324675324675324;
                            }
                            return 0.8051020408163265;
                        }
                        if (features[37] <= 0.5) {
                            return 0.8755884330867518;
                        }
                        return 0.25;
                    }
                    return 0.0;
                }
                if (features[35] <= 9994.5) {
                    if (features[6] <= 14.5) {
                        if (features[28] <= 1.5) {
                            if (features[21] <= -1152.5) {
                                if (features[33] <= 5.5) {
                                    if (features[30] <= 125.0) {
                                        return 0.8936170212765957;
                                    }
                                    return 0.990990990990991;
                                }
                                if (features[30] <= 560.0) {
                                    return 0.9978858350951374;
                                }
                                return 0.9473684210526315;
                            }
                            if (features[6] <= 0.5) {
                                if (features[24] <= 2.5) {
                                    return 0.255079006772009;
                                }
                                return 0.4987562189054726;
                            }
                            if (features[6] <= 3.5) {
                                return 0.8781641826354388;
                            }
                            return 0.6862189271696467;
                        }
                        if (features[24] <= 2.5) {
                            if (features[13] <= 11.5) {
                                if (features[33] <= 8.5) {
                                    return 0.07727272727272727;
                                }
                                return 0.5;
                            }
                            if (features[14] <= 2.5) {
                                return 0.5950920245398773;
                            }
                            return 0.2583732057416268;
                        }
                        if (features[14] <= 1.5) {
                            if (features[6] <= -0.5) {
                                return 0.0;
                            }
                            return 0.5384615384615384;
                        }
                        if (features[12] <= 0.1180555559694767) {
                            return 0.8536585365853658;
                        }
                        return 0.6335403726708074;
                    }
                    if (features[24] <= 2.5) {
                        if (features[37] <= 0.5) {
                            if (features[17] <= 0.0002095338422805071) {
                                if (features[35] <= 9868.5) {
                                    return 0.33241379310344826;
                                }
                                return 0.4955728467936678;
                            }
                            if (features[6] <= 1079.0) {
                                return 0.49326145552560646;
                            }
                            return 0.7307410124724871;
                        }
                        if (features[30] <= 9.0) {
                            if (features[20] <= 0.007600000128149986) {
                                return 0.06365403304178814;
                            }
                            return 0.29276315789473684;
                        }
                        if (features[33] <= 6.5) {
                            return 0.4152823920265781;
                        }
                        return 0.1880108991825613;
                    }
                    if (features[33] <= 8.5) {
                        if (features[6] <= 828.5) {
                            if (features[14] <= 2.5) {
                                return 0.7079889807162535;
                            }
                            return 0.5483568075117371;
                        }
                        if (features[24] <= 3.5) {
                            return 0.6833602584814217;
                        }
                        return 0.8547740037443167;
                    }
                    if (features[22] <= -1153.5) {
                        if (features[23] <= 7.5) {
                            return 0.5890132248219736;
                        }
                        return 0.7644230769230769;
                    }
                    if (features[27] <= 1.5) {
                        return 0.5682730923694779;
                    }
                    return 0.2033003300330033;
                }
                if (features[22] <= -1151.5) {
                    if (features[6] <= 0.5) {
                        if (features[32] <= 3.5) {
                            if (features[13] <= 11.5) {
                                if (features[30] <= 245.0) {
                                    return 0.8088235294117647;
                                }
                                return 0.5555555555555556;
                            }
                            if (features[24] <= 5.5) {
                                return 0.36065573770491804;
                            }
                            return 0.96;
                        }
                        if (features[18] <= 0.0007789227529428899) {
                            if (features[6] <= -38.5) {
                                return 0.0;
                            }
                            return 0.8490566037735849;
                        }
                        return 0.0;
                    }
                    if (features[6] <= 2.5) {
                        if (features[8] <= 0.5833333432674408) {
                            if (features[9] <= 0.7846153974533081) {
                                return 0.9111988159842132;
                            }
                            return 0.6;
                        }
                        if (features[18] <= 0.001154392899479717) {
                            return 0.8098591549295775;
                        }
                        return 0.0;
                    }
                    if (features[14] <= 1.5) {
                        if (features[15] <= 0.0026281254831701517) {
                            return 0.84251968503937;
                        }
                        return 0.9564220183486238;
                    }
                    if (features[32] <= 2.5) {
                        return 0.7178185391418277;
                    }
                    return 0.8057767080170339;
                }
                if (features[14] <= 4.5) {
                    if (features[33] <= 22.0) {
                        if (features[12] <= 0.6527777910232544) {
                            if (features[37] <= 0.5) {
                                return 0.056338028169014086;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    return 1.0;
                }
                if (features[30] <= 9.0) {
                    return 0.0;
                }
                return 1.0;
            }
            if (features[30] <= 0.5) {
                if (features[15] <= 0.0002565748291090131) {
                    if (features[33] <= 8.5) {
                        if (features[17] <= 0.007506907219067216) {
                            if (features[35] <= 9957.5) {
                                if (features[13] <= 7.5) {
                                    if (features[33] <= 5.5) {
                                        return 0.9745762711864406;
                                    }
                                    return 0.6775818639798489;
                                }
                                if (features[18] <= 0.021908658556640148) {
                                    return 0.8086070215175538;
                                }
                                return 0.9603746397694525;
                            }
                            if (features[15] <= 0.0002560823631938547) {
                                if (features[18] <= 0.125504732131958) {
                                    return 0.9182156133828996;
                                }
                                return 0.9927325581395349;
                            }
                            if (features[32] <= 2.5) {
                                return 1.0;
                            }
                            return 0.2222222222222222;
                        }
                        if (features[18] <= 0.4187169149518013) {
                            return 1.0;
                        }
                        if (features[34] <= 1.5) {
                            return 0.0625;
                        }
                        if (features[23] <= 3.5) {
                            return 0.11764705882352941;
                        }
                        return 0.08108108108108109;
                    }
                    if (features[24] <= 2.5) {
                        if (features[35] <= 9960.5) {
                            if (features[13] <= 9.5) {
                                if (features[18] <= 0.09370969608426094) {
                                    return 0.22916666666666666;
                                }
                                return 0.5689655172413793;
                            }
                            if (features[35] <= 9901.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 9979.5) {
                            return 1.0;
                        }
                        if (features[18] <= 0.0026102468837052584) {
                            return 1.0;
                        }
                        return 0.46808510638297873;
                    }
                    if (features[11] <= 0.6666666716337204) {
                        if (features[13] <= 4.5) {
                            if (features[35] <= 9997.0) {
                                return 0.6329787234042553;
                            }
                            return 0.17647058823529413;
                        }
                        if (features[15] <= 0.00022697055828757584) {
                            return 0.9790209790209791;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[35] <= 9994.5) {
                    if (features[18] <= 0.1970025822520256) {
                        if (features[15] <= 0.2204471006989479) {
                            if (features[17] <= 0.00014474753697868437) {
                                if (features[33] <= 5.5) {
                                    return 0.9290540540540541;
                                }
                                return 0.6907894736842105;
                            }
                            if (features[32] <= 2.5) {
                                return 0.917590027700831;
                            }
                            return 0.9591280653950953;
                        }
                        if (features[18] <= 0.19687636941671371) {
                            if (features[17] <= 0.25917911529541016) {
                                return 0.922244094488189;
                            }
                            return 0.7384615384615385;
                        }
                        return 0.0;
                    }
                    if (features[13] <= 7.5) {
                        if (features[35] <= 9743.5) {
                            if (features[17] <= 0.011296583339571953) {
                                return 0.7272727272727273;
                            }
                            return 0.3;
                        }
                        if (features[28] <= 3.5) {
                            return 0.9027777777777778;
                        }
                        return 1.0;
                    }
                    if (features[14] <= 5.5) {
                        if (features[17] <= 0.00020539219258353114) {
                            return 0.864;
                        }
                        return 0.9910076699285904;
                    }
                    if (features[35] <= 9984.0) {
                        return 0.9743589743589743;
                    }
                    return 0.5833333333333334;
                }
                if (features[17] <= 1.802249789761845e-05) {
                    return 0.0;
                }
                if (features[15] <= 0.9373758733272552) {
                    if (features[17] <= 0.00012400416744640097) {
                        if (features[17] <= 0.00012230179709149525) {
                            return 0.9594594594594594;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.0004158008669037372) {
                        return 0.8795180722891566;
                    }
                    return 0.9831443456941464;
                }
                return 0.2857142857142857;
            }
            if (features[18] <= 0.18081583082675934) {
                if (features[33] <= 9.5) {
                    if (features[37] <= 0.5) {
                        if (features[38] <= 0.5) {
                            if (features[20] <= 0.05649999901652336) {
                                if (features[11] <= 0.5357142984867096) {
                                    return 0.7988200589970501;
                                }
                                return 0.6720977596741344;
                            }
                            if (features[13] <= 19.5) {
                                return 0.9223744292237442;
                            }
                            return 0.9803389830508474;
                        }
                        if (features[18] <= 0.020641463808715343) {
                            if (features[33] <= 4.5) {
                                return 0.583864118895966;
                            }
                            return 0.7410161090458488;
                        }
                        if (features[4] <= 0.5) {
                            return 0.8180583842498302;
                        }
                        return 0.6417112299465241;
                    }
                    if (features[20] <= 0.007600000128149986) {
                        if (features[14] <= 1.5) {
                            if (features[18] <= 0.022409691475331783) {
                                return 0.6296296296296297;
                            }
                            return 0.13793103448275862;
                        }
                        if (features[35] <= 9998.5) {
                            return 0.6031746031746031;
                        }
                        return 0.9294871794871795;
                    }
                    if (features[21] <= -1.0) {
                        return 0.0;
                    }
                    if (features[13] <= 12.5) {
                        return 0.9164086687306502;
                    }
                    return 0.7514757969303424;
                }
                if (features[28] <= 6.5) {
                    if (features[37] <= 0.5) {
                        if (features[9] <= 0.550000011920929) {
                            if (features[9] <= 0.06904762238264084) {
                                return 0.6973180076628352;
                            }
                            return 0.46;
                        }
                        if (features[34] <= 1.5) {
                            return 0.7142857142857143;
                        }
                        return 0.9807692307692307;
                    }
                    if (features[15] <= 0.01673409901559353) {
                        if (features[12] <= 0.08712121471762657) {
                            return 0.24;
                        }
                        return 0.7;
                    }
                    if (features[20] <= 0.0025500000920146704) {
                        return 0.21875;
                    }
                    return 0.9565217391304348;
                }
                if (features[14] <= 5.5) {
                    if (features[12] <= 0.1830357164144516) {
                        if (features[24] <= 7.5) {
                            return 0.6949152542372882;
                        }
                        return 0.9281437125748503;
                    }
                    if (features[30] <= 13.0) {
                        return 0.46938775510204084;
                    }
                    return 0.8571428571428571;
                }
                if (features[17] <= 0.0004288618656573817) {
                    return 0.0;
                }
                if (features[38] <= 0.5) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[37] <= 0.5) {
                if (features[4] <= 0.5) {
                    if (features[32] <= 1.5) {
                        if (features[11] <= 0.9705882370471954) {
                            if (features[15] <= 0.8228767812252045) {
                                return 0.8080357142857143;
                            }
                            return 1.0;
                        }
                        if (features[28] <= 27.5) {
                            return 0.15384615384615385;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 7.5) {
                        if (features[17] <= 0.002388041466474533) {
                            return 0.5185185185185185;
                        }
                        return 1.0;
                    }
                    if (features[8] <= 0.8333333432674408) {
                        return 0.9510846448319864;
                    }
                    return 0.85625;
                }
                if (features[21] <= 0.5) {
                    if (features[13] <= 128.0) {
                        if (features[17] <= 0.00042852896149270236) {
                            return 0.7309644670050761;
                        }
                        return 0.967032967032967;
                    }
                    return 0.0;
                }
                if (features[35] <= 9982.5) {
                    if (features[35] <= 9977.5) {
                        return 0.0;
                    }
                    return 1.0;
                }
                return 0.0;
            }
            if (features[20] <= 9.999999747378752e-05) {
                if (features[13] <= 21.5) {
                    if (features[9] <= 0.2678571492433548) {
                        if (features[33] <= 10.5) {
                            return 0.9;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[17] <= 0.0007149722659960389) {
                    if (features[33] <= 9.5) {
                        return 0.49333333333333335;
                    }
                    return 0.0;
                }
                if (features[18] <= 0.3551364839076996) {
                    return 0.3333333333333333;
                }
                return 0.018867924528301886;
            }
            if (features[18] <= 0.18596895039081573) {
                if (features[17] <= 0.011841991588880774) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[4] <= 0.5) {
                if (features[15] <= 0.0007557576464023441) {
                    return 0.9056603773584906;
                }
                return 0.9818780889621087;
            }
            return 0.0;
        }
        if (features[0] <= 0.5) {
            if (features[35] <= 9992.5) {
                if (features[18] <= 0.11382172256708145) {
                    if (features[21] <= -1152.5) {
                        if (features[24] <= 0.5) {
                            if (features[12] <= 0.1352941244840622) {
                                if (features[38] <= 0.5) {
                                    if (features[35] <= 9897.5) {
                                        if (features[30] <= 7.5) {
                                            if (features[13] <= 58.0) {
                                                return 0.07142857142857142;
                                            }
                                            return 1.0;
                                        }
                                        if (features[18] <= 0.03778328653424978) {
                                            return 0.9444444444444444;
                                        }
                                        return 0.0;
                                    }
                                    if (features[17] <= 0.0037770731141790748) {
                                        if (features[18] <= 0.0002703361496969592) {
                                            return 0.7741935483870968;
                                        }
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[13] <= 28.0) {
                                    return 1.0;
                                }
                                if (features[17] <= 0.00034047403460135683) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[17] <= 0.0005627005884889513) {
                                if (features[15] <= 0.0015909623180050403) {
                                    if (features[9] <= 0.5270270276814699) {
                                        if (features[5] <= 0.5) {
                                            return 1.0;
                                        }
                                        return 0.16666666666666666;
                                    }
                                    return 1.0;
                                }
                                if (features[17] <= 0.0004107922432012856) {
                                    return 0.0;
                                }
                                if (features[35] <= 9969.0) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[6] <= 0.5) {
                            if (features[35] <= 9989.5) {
                                if (features[14] <= 0.5) {
                                    return 0.5;
                                }
                                if (features[30] <= 60.0) {
                                    if (features[18] <= 0.00025033773272298276) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[33] <= 4.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[6] <= 17.5) {
                            if (features[10] <= 0.7638888955116272) {
                                if (features[30] <= 365.0) {
                                    if (features[15] <= 0.0026250388473272324) {
                                        return 0.9405940594059405;
                                    }
                                    return 0.0;
                                }
                                if (features[6] <= 5.5) {
                                    return 0.8725490196078431;
                                }
                                return 0.6744186046511628;
                            }
                            if (features[18] <= 4.6050040509726387e-05) {
                                return 0.0;
                            }
                            if (features[15] <= 0.00012069419972249307) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[13] <= 36.5) {
                            if (features[6] <= 30.0) {
                                if (features[11] <= 0.32500000298023224) {
                                    return 0.08333333333333333;
                                }
                                return 1.0;
                            }
                            if (features[35] <= 9958.5) {
                                return 0.3;
                            }
                            return 0.7894736842105263;
                        }
                        if (features[18] <= 7.026207822491415e-05) {
                            if (features[12] <= 0.015873016323894262) {
                                return 0.7419354838709677;
                            }
                            return 0.918918918918919;
                        }
                        if (features[10] <= 0.03333333507180214) {
                            return 0.21428571428571427;
                        }
                        return 0.6;
                    }
                    if (features[27] <= 0.75) {
                        if (features[15] <= 0.3055819869041443) {
                            if (features[11] <= 0.9814814925193787) {
                                if (features[6] <= 11.5) {
                                    if (features[6] <= 0.5) {
                                        if (features[6] <= -3.5) {
                                            return 0.01531008910950302;
                                        }
                                        return 0.06676717639457247;
                                    }
                                    if (features[6] <= 2.5) {
                                        return 0.37789954337899545;
                                    }
                                    return 0.1263043850145407;
                                }
                                if (features[36] <= 0.5) {
                                    if (features[9] <= 0.5278638005256653) {
                                        return 0.05681554042835796;
                                    }
                                    return 0.15305973419015628;
                                }
                                if (features[9] <= 0.41421568393707275) {
                                    return 0.006834289571380357;
                                }
                                return 0.08808290155440414;
                            }
                            if (features[15] <= 9.909778327710228e-06) {
                                if (features[14] <= 3.5) {
                                    if (features[6] <= 0.5) {
                                        return 0.06756756756756757;
                                    }
                                    return 0.2695900363258952;
                                }
                                if (features[6] <= 5.5) {
                                    return 0.23469387755102042;
                                }
                                return 0.08876298394711993;
                            }
                            if (features[31] <= 2.5) {
                                if (features[18] <= 0.00163032190175727) {
                                    return 0.05507246376811594;
                                }
                                return 0.1496437054631829;
                            }
                            if (features[6] <= 9.5) {
                                return 0.23859649122807017;
                            }
                            return 0.098026734563972;
                        }
                        if (features[30] <= 475.0) {
                            if (features[15] <= 0.467516228556633) {
                                if (features[21] <= -0.5) {
                                    if (features[15] <= 0.4504806399345398) {
                                        return 0.9696969696969697;
                                    }
                                    return 0.0;
                                }
                                if (features[33] <= 7.5) {
                                    return 0.4179566563467492;
                                }
                                return 0.24213075060532688;
                            }
                            if (features[9] <= 0.09545454755425453) {
                                if (features[18] <= 0.000895005272468552) {
                                    return 0.40594059405940597;
                                }
                                return 0.6989247311827957;
                            }
                            if (features[17] <= 0.006592331395950168) {
                                return 0.8032786885245902;
                            }
                            return 0.0;
                        }
                        if (features[17] <= 0.0004419023753143847) {
                            return 1.0;
                        }
                        if (features[1] <= 0.5) {
                            if (features[17] <= 0.0005216802237555385) {
                                return 0.0;
                            }
                            return 0.7058823529411765;
                        }
                        return 1.0;
                    }
                    if (features[4] <= 0.5) {
                        if (features[33] <= 3.5) {
                            if (features[13] <= 45.5) {
                                if (features[14] <= 2.5) {
                                    if (features[18] <= 0.01459402684122324) {
                                        return 0.2824267782426778;
                                    }
                                    return 0.6153846153846154;
                                }
                                if (features[32] <= 1.5) {
                                    return 0.49206349206349204;
                                }
                                return 0.688;
                            }
                            if (features[15] <= 0.5587830394506454) {
                                if (features[35] <= 9688.0) {
                                    return 1.0;
                                }
                                return 0.012987012987012988;
                            }
                            return 0.5;
                        }
                        if (features[22] <= -1095.5) {
                            if (features[25] <= 0.9000000059604645) {
                                if (features[20] <= 0.00279999990016222) {
                                    return 0.11102172164119067;
                                }
                                return 0.27137546468401486;
                            }
                            if (features[15] <= 0.25053294003009796) {
                                return 0.2568218298555377;
                            }
                            return 0.6461538461538462;
                        }
                        if (features[20] <= 0.002499999915016815) {
                            if (features[30] <= 48.5) {
                                return 0.06509831460674158;
                            }
                            return 0.22122302158273383;
                        }
                        if (features[28] <= 1.5) {
                            return 0.27380952380952384;
                        }
                        return 0.6068376068376068;
                    }
                    if (features[26] <= 0.875) {
                        if (features[35] <= 9961.5) {
                            if (features[33] <= 19.5) {
                                if (features[17] <= 0.0014940364053472877) {
                                    return 0.17051197539002416;
                                }
                                return 0.3184818481848185;
                            }
                            if (features[33] <= 29.5) {
                                return 0.09772151898734177;
                            }
                            return 0.01834862385321101;
                        }
                        if (features[26] <= 0.3541666716337204) {
                            if (features[35] <= 9980.5) {
                                return 0.14575289575289574;
                            }
                            return 0.28185328185328185;
                        }
                        if (features[15] <= 0.2367054894566536) {
                            return 0.31811023622047246;
                        }
                        return 0.6987951807228916;
                    }
                    if (features[5] <= 0.5) {
                        if (features[16] <= 0.5) {
                            if (features[35] <= 9987.5) {
                                return 0.1433915211970075;
                            }
                            return 0.4909090909090909;
                        }
                        if (features[22] <= -1077.0) {
                            return 0.8163265306122449;
                        }
                        return 0.5269709543568465;
                    }
                    if (features[15] <= 0.0016652800841256976) {
                        if (features[35] <= 9965.5) {
                            return 0.42223692918596956;
                        }
                        return 0.5991902834008097;
                    }
                    if (features[11] <= 0.8730158805847168) {
                        return 0.8105975197294251;
                    }
                    return 0.5518518518518518;
                }
                if (features[36] <= 0.5) {
                    if (features[26] <= 0.45000000298023224) {
                        if (features[15] <= 0.410139262676239) {
                            if (features[8] <= 0.4307692348957062) {
                                if (features[18] <= 0.5887382626533508) {
                                    if (features[18] <= 0.3027472496032715) {
                                        if (features[26] <= 0.2916666716337204) {
                                            return 0.1924373795761079;
                                        }
                                        return 0.45161290322580644;
                                    }
                                    if (features[35] <= 9953.5) {
                                        return 0.26046511627906976;
                                    }
                                    return 0.4041095890410959;
                                }
                                if (features[30] <= 3.0) {
                                    if (features[35] <= 9901.5) {
                                        return 0.46774193548387094;
                                    }
                                    return 0.6850828729281768;
                                }
                                if (features[21] <= -500.5) {
                                    return 1.0;
                                }
                                return 0.3661417322834646;
                            }
                            if (features[10] <= 0.10620300844311714) {
                                if (features[21] <= -500.0) {
                                    return 1.0;
                                }
                                if (features[18] <= 0.45624251663684845) {
                                    return 0.04225352112676056;
                                }
                                return 0.5;
                            }
                            if (features[21] <= -0.5) {
                                if (features[18] <= 0.29341350495815277) {
                                    return 0.5952380952380952;
                                }
                                return 1.0;
                            }
                            if (features[30] <= 0.5) {
                                return 0.7837837837837838;
                            }
                            return 0.4115384615384615;
                        }
                        if (features[18] <= 0.5674852728843689) {
                            if (features[15] <= 0.5498166382312775) {
                                if (features[35] <= 9865.5) {
                                    if (features[30] <= 305.0) {
                                        return 0.2903225806451613;
                                    }
                                    return 1.0;
                                }
                                if (features[35] <= 9881.5) {
                                    return 1.0;
                                }
                                return 0.5019011406844106;
                            }
                            if (features[10] <= 0.0351851861923933) {
                                if (features[17] <= 0.04158805124461651) {
                                    return 0.8320610687022901;
                                }
                                return 0.0;
                            }
                            if (features[11] <= 0.45000000298023224) {
                                return 0.24242424242424243;
                            }
                            return 1.0;
                        }
                        if (features[6] <= 69.5) {
                            if (features[12] <= 0.4833333343267441) {
                                if (features[35] <= 9988.0) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 16.5) {
                            if (features[31] <= 1.0) {
                                return 0.6885245901639344;
                            }
                            return 0.15;
                        }
                        if (features[35] <= 9917.5) {
                            return 0.7134502923976608;
                        }
                        return 0.886986301369863;
                    }
                    if (features[31] <= 1.0) {
                        if (features[28] <= 2.5) {
                            if (features[15] <= 0.15252414345741272) {
                                if (features[12] <= 0.15740741044282913) {
                                    if (features[11] <= 0.1339285746216774) {
                                        return 0.47863247863247865;
                                    }
                                    return 0.15822784810126583;
                                }
                                if (features[13] <= 7.0) {
                                    return 0.0;
                                }
                                return 0.8901098901098901;
                            }
                            if (features[33] <= 13.5) {
                                if (features[34] <= 6.5) {
                                    return 0.8555555555555555;
                                }
                                return 0.45454545454545453;
                            }
                            if (features[14] <= 3.5) {
                                return 0.1875;
                            }
                            return 1.0;
                        }
                        if (features[17] <= 8.637595237814821e-05) {
                            if (features[22] <= -1063.0) {
                                return 1.0;
                            }
                            if (features[30] <= 7.0) {
                                return 0.18686868686868688;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.1553923636674881) {
                            if (features[17] <= 0.021376631688326597) {
                                return 0.26785714285714285;
                            }
                            return 1.0;
                        }
                        if (features[11] <= 0.1339285746216774) {
                            return 0.5125;
                        }
                        return 0.9523809523809523;
                    }
                    if (features[12] <= 0.02301587350666523) {
                        if (features[9] <= 0.9285714328289032) {
                            if (features[30] <= 245.0) {
                                if (features[18] <= 0.361910343170166) {
                                    return 0.5526315789473685;
                                }
                                return 0.9393939393939394;
                            }
                            if (features[14] <= 4.5) {
                                return 0.9906542056074766;
                            }
                            return 0.9090909090909091;
                        }
                        if (features[15] <= 0.0008512645144946873) {
                            if (features[25] <= 0.75) {
                                return 0.0;
                            }
                            return 0.3333333333333333;
                        }
                        if (features[13] <= 27.5) {
                            return 0.2222222222222222;
                        }
                        return 0.9285714285714286;
                    }
                    if (features[18] <= 0.33729034662246704) {
                        if (features[30] <= 11.0) {
                            return 1.0;
                        }
                        if (features[6] <= 28.0) {
                            return 0.8205128205128205;
                        }
                        return 0.31683168316831684;
                    }
                    if (features[15] <= 0.00014665150229120627) {
                        if (features[13] <= 38.5) {
                            return 0.045454545454545456;
                        }
                        return 0.7272727272727273;
                    }
                    if (features[28] <= 10.5) {
                        return 0.8161993769470405;
                    }
                    return 0.0;
                }
                if (features[30] <= 45.0) {
                    if (features[15] <= 8.053235796978697e-05) {
                        if (features[20] <= 0.008249999955296516) {
                            if (features[14] <= 0.5) {
                                if (features[32] <= 6.5) {
                                    if (features[25] <= 0.2916666716337204) {
                                        return 0.16666666666666666;
                                    }
                                    return 0.8111888111888111;
                                }
                                if (features[13] <= 37.0) {
                                    return 0.18181818181818182;
                                }
                                return 0.7142857142857143;
                            }
                            if (features[4] <= 0.5) {
                                if (features[33] <= 9.5) {
                                    return 0.17439862542955326;
                                }
                                return 0.33117932148626816;
                            }
                            if (features[12] <= 0.40808823704719543) {
                                return 0.6917293233082706;
                            }
                            return 0.0;
                        }
                        if (features[13] <= 21.5) {
                            return 1.0;
                        }
                        if (features[12] <= 0.018518518656492233) {
                            if (features[35] <= 9918.5) {
                                return 0.6666666666666666;
                            }
                            return 0.06666666666666667;
                        }
                        if (features[23] <= 0.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[30] <= 9.5) {
                        if (features[12] <= 0.9285714328289032) {
                            if (features[20] <= 0.002299999901879346) {
                                if (features[29] <= 2.5) {
                                    return 0.03990610328638498;
                                }
                                return 0.13643659711075443;
                            }
                            if (features[18] <= 0.8246802985668182) {
                                return 0.6694214876033058;
                            }
                            return 0.013513513513513514;
                        }
                        if (features[29] <= 1.5) {
                            if (features[34] <= 2.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[20] <= 0.0022499999031424522) {
                        if (features[30] <= 11.5) {
                            if (features[14] <= 3.5) {
                                return 0.2838709677419355;
                            }
                            return 0.96;
                        }
                        if (features[34] <= 3.5) {
                            return 0.3761467889908257;
                        }
                        return 0.08058608058608059;
                    }
                    return 1.0;
                }
                if (features[33] <= 14.5) {
                    if (features[18] <= 0.13566383719444275) {
                        if (features[28] <= 3.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[25] <= 0.4166666716337204) {
                        if (features[12] <= 0.2556818202137947) {
                            if (features[14] <= 2.5) {
                                return 0.8;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[17] <= 0.09734081104397774) {
                        if (features[35] <= 9739.5) {
                            return 0.76;
                        }
                        return 0.9781021897810219;
                    }
                    return 0.0;
                }
                if (features[17] <= 0.0006149633409222588) {
                    if (features[26] <= 0.22500000149011612) {
                        if (features[12] <= 0.3235294222831726) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[8] <= 0.5833333432674408) {
                        if (features[30] <= 96.5) {
                            return 1.0;
                        }
                        return 0.06896551724137931;
                    }
                    return 1.0;
                }
                return 1.0;
            }
            if (features[6] <= 0.5) {
                if (features[15] <= 0.09667845442891121) {
                    if (features[32] <= -308.5) {
                        if (features[10] <= 0.0416666679084301) {
                            return 0.0;
                        }
                        if (features[13] <= 125.5) {
                            if (features[1] <= 0.5) {
                                if (features[21] <= 0.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[26] <= 0.8333333432674408) {
                        if (features[6] <= -4.5) {
                            if (features[15] <= 0.014488923829048872) {
                                if (features[13] <= 13.5) {
                                    if (features[11] <= 0.9444444477558136) {
                                        return 0.09230769230769231;
                                    }
                                    return 0.2736842105263158;
                                }
                                if (features[38] <= 0.5) {
                                    return 0.01797175866495507;
                                }
                                return 0.07058823529411765;
                            }
                            if (features[13] <= 26.5) {
                                if (features[33] <= 32.5) {
                                    return 0.1864406779661017;
                                }
                                return 1.0;
                            }
                            if (features[33] <= 26.5) {
                                return 0.05555555555555555;
                            }
                            return 0.5;
                        }
                        if (features[9] <= 0.02083333395421505) {
                            if (features[1] <= 0.5) {
                                if (features[33] <= 0.5) {
                                    return 1.0;
                                }
                                return 0.124101894186806;
                            }
                            if (features[33] <= 10.5) {
                                return 0.32142857142857145;
                            }
                            return 0.043478260869565216;
                        }
                        if (features[21] <= -1152.5) {
                            if (features[18] <= 0.0002523982402635738) {
                                return 0.21052631578947367;
                            }
                            return 1.0;
                        }
                        if (features[30] <= 265.0) {
                            return 0.03283582089552239;
                        }
                        return 0.09620991253644315;
                    }
                    if (features[6] <= -2.5) {
                        if (features[10] <= 0.0555555559694767) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.0011109486731584184) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[24] <= 0.5) {
                    if (features[9] <= 0.2788461595773697) {
                        if (features[17] <= 0.0006144915241748095) {
                            if (features[13] <= 36.5) {
                                if (features[35] <= 9994.5) {
                                    return 1.0;
                                }
                                if (features[18] <= 0.23005755245685577) {
                                    return 0.35714285714285715;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[6] <= -97.0) {
                        if (features[13] <= 36.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.31474360823631287) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[35] <= 9999.5) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[21] <= -1152.5) {
                if (features[14] <= 3.5) {
                    if (features[8] <= 0.6333333551883698) {
                        if (features[14] <= 0.5) {
                            if (features[35] <= 9997.5) {
                                return 1.0;
                            }
                            if (features[6] <= 3.5) {
                                return 1.0;
                            }
                            if (features[35] <= 9999.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 12.5) {
                            return 0.0;
                        }
                        if (features[10] <= 0.05131579004228115) {
                            if (features[10] <= 0.04124149680137634) {
                                return 0.9077490774907749;
                            }
                            return 0.7;
                        }
                        if (features[13] <= 20.5) {
                            return 0.0;
                        }
                        return 0.9824561403508771;
                    }
                    if (features[17] <= 0.02001385483890772) {
                        if (features[24] <= 0.5) {
                            if (features[35] <= 9997.0) {
                                return 0.0;
                            }
                            if (features[14] <= 2.5) {
                                return 0.8787878787878788;
                            }
                            return 0.2222222222222222;
                        }
                        if (features[33] <= 15.5) {
                            if (features[10] <= 0.5254328846931458) {
                                return 0.9101123595505618;
                            }
                            return 0.7631578947368421;
                        }
                        if (features[21] <= -1202.5) {
                            return 0.8888888888888888;
                        }
                        return 0.2;
                    }
                    return 0.0;
                }
                if (features[9] <= 0.7916666567325592) {
                    if (features[34] <= 2.0) {
                        if (features[9] <= 0.08846154063940048) {
                            if (features[35] <= 9999.5) {
                                if (features[30] <= 21.0) {
                                    return 0.25;
                                }
                                return 0.8055555555555556;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[35] <= 9993.5) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[8] <= 0.1666666716337204) {
                    return 0.0;
                }
                if (features[11] <= 0.8333333432674408) {
                    if (features[13] <= 49.5) {
                        if (features[15] <= 0.0005452482437249273) {
                            return 0.8461538461538461;
                        }
                        return 0.0;
                    }
                    if (features[10] <= 0.220238097012043) {
                        return 1.0;
                    }
                    return 0.1;
                }
                return 1.0;
            }
            if (features[4] <= 0.5) {
                if (features[34] <= 2.5) {
                    if (features[18] <= 0.14702817052602768) {
                        if (features[17] <= 9.27327619137941e-06) {
                            if (features[26] <= 0.0833333358168602) {
                                if (features[33] <= 4.5) {
                                    return 0.31493075317776514;
                                }
                                return 0.20401982378854625;
                            }
                            if (features[36] <= 0.5) {
                                return 0.6392405063291139;
                            }
                            return 0.4134275618374558;
                        }
                        if (features[13] <= 24.5) {
                            if (features[30] <= 0.5) {
                                return 0.28719723183391005;
                            }
                            return 0.11948363854698289;
                        }
                        if (features[15] <= 0.3826969712972641) {
                            return 0.18081471747700395;
                        }
                        return 0.442;
                    }
                    if (features[36] <= 0.5) {
                        if (features[17] <= 0.0006742019904777408) {
                            if (features[18] <= 0.4782748222351074) {
                                return 0.408;
                            }
                            return 0.7050938337801609;
                        }
                        if (features[30] <= 0.5) {
                            return 0.8374384236453202;
                        }
                        return 0.6034985422740525;
                    }
                    if (features[17] <= 0.000356824544724077) {
                        if (features[20] <= 0.002299999901879346) {
                            return 0.3669724770642202;
                        }
                        return 1.0;
                    }
                    if (features[30] <= 175.0) {
                        return 0.07311827956989247;
                    }
                    return 0.8;
                }
                if (features[20] <= 0.0023499999006162398) {
                    if (features[30] <= 9.5) {
                        if (features[15] <= 4.251171958458144e-05) {
                            if (features[30] <= 3.0) {
                                return 0.12488191951634234;
                            }
                            return 0.3363533408833522;
                        }
                        if (features[36] <= 0.5) {
                            return 0.12267080745341614;
                        }
                        return 0.031228915662650604;
                    }
                    if (features[30] <= 175.0) {
                        if (features[30] <= 11.5) {
                            return 0.37037037037037035;
                        }
                        return 0.1783644558918223;
                    }
                    if (features[15] <= 0.0007932822627481073) {
                        return 0.5258620689655172;
                    }
                    return 0.9347826086956522;
                }
                if (features[18] <= 0.8191647231578827) {
                    if (features[22] <= -1046.0) {
                        if (features[13] <= 104.5) {
                            return 0.8038740920096852;
                        }
                        return 0.0;
                    }
                    if (features[1] <= 0.5) {
                        return 0.1590909090909091;
                    }
                    return 1.0;
                }
                return 0.0;
            }
            if (features[25] <= 0.41428571939468384) {
                if (features[6] <= 2.5) {
                    if (features[6] <= 1.5) {
                        if (features[13] <= 27.5) {
                            if (features[38] <= 0.5) {
                                return 0.57426597582038;
                            }
                            return 0.0;
                        }
                        if (features[14] <= 10.5) {
                            return 0.4158767772511848;
                        }
                        return 1.0;
                    }
                    if (features[33] <= 9.5) {
                        if (features[13] <= 23.5) {
                            return 0.46039970392302;
                        }
                        return 0.37588028169014087;
                    }
                    if (features[9] <= 0.9666666686534882) {
                        return 0.31179775280898875;
                    }
                    return 0.10204081632653061;
                }
                if (features[35] <= 9998.5) {
                    if (features[27] <= 0.125) {
                        if (features[11] <= 0.9110672175884247) {
                            return 0.15040172447579855;
                        }
                        return 0.2722400857449089;
                    }
                    if (features[17] <= 8.598665226600133e-05) {
                        return 0.40428211586901763;
                    }
                    return 0.24191968658178256;
                }
                if (features[11] <= 0.7709790170192719) {
                    if (features[18] <= 0.3089393526315689) {
                        return 0.26602421860140746;
                    }
                    return 0.6949152542372882;
                }
                if (features[30] <= 10.5) {
                    return 0.4911660777385159;
                }
                return 0.33824701195219126;
            }
            if (features[5] <= 0.5) {
                if (features[16] <= 0.5) {
                    if (features[34] <= 1.5) {
                        if (features[3] <= 0.5) {
                            return 0.3937007874015748;
                        }
                        return 0.7;
                    }
                    if (features[36] <= 0.5) {
                        return 0.4772727272727273;
                    }
                    return 0.15229704216488357;
                }
                if (features[25] <= 0.875) {
                    if (features[12] <= 0.0990196093916893) {
                        return 0.6171617161716172;
                    }
                    return 0.4116222760290557;
                }
                if (features[18] <= 0.6456002593040466) {
                    return 0.8073593073593074;
                }
                return 0.0;
            }
            if (features[25] <= 0.7083333432674408) {
                if (features[18] <= 0.0004922687076032162) {
                    if (features[6] <= 192.0) {
                        return 0.3904761904761905;
                    }
                    return 0.599624060150376;
                }
                if (features[34] <= 13.5) {
                    return 0.7085201793721974;
                }
                return 0.2597402597402597;
            }
            if (features[15] <= 0.006930138915777206) {
                if (features[35] <= 9994.5) {
                    return 0.45662100456621;
                }
                return 0.7093425605536332;
            }
            if (features[12] <= 0.3461538553237915) {
                return 0.8853427895981087;
            }
            return 0.64375;
        }
        if (features[25] <= 0.06458333507180214) {
            if (features[32] <= 1.5) {
                if (features[26] <= 0.036666667088866234) {
                    if (features[21] <= -1197.0) {
                        if (features[30] <= 40.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[32] <= -17364.0) {
                        if (features[35] <= 9672.0) {
                            if (features[35] <= 9669.0) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.9315090179443359) {
                        if (features[18] <= 0.13685565441846848) {
                            if (features[34] <= 1.5) {
                                if (features[35] <= 9985.5) {
                                    return 0.0003297428006155199;
                                }
                                return 0.002404809619238477;
                            }
                            if (features[32] <= -1676.5) {
                                return 0.003105590062111801;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 9965.5) {
                            return 0.0;
                        }
                        if (features[18] <= 0.13789571076631546) {
                            return 1.0;
                        }
                        return 0.0057251908396946565;
                    }
                    return 0.5;
                }
                if (features[33] <= 30.5) {
                    return 0.0;
                }
                if (features[34] <= 1.5) {
                    if (features[27] <= 0.2916666716337204) {
                        if (features[23] <= 0.22500000149011612) {
                            return 1.0;
                        }
                        if (features[35] <= 9999.0) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    return 1.0;
                }
                if (features[35] <= 9999.0) {
                    return 0.0;
                }
                return 0.3333333333333333;
            }
            if (features[36] <= 0.5) {
                if (features[15] <= 0.4083624631166458) {
                    if (features[21] <= -1152.5) {
                        if (features[18] <= 8.101756520773051e-06) {
                            if (features[9] <= 0.03333333507180214) {
                                if (features[35] <= 9998.0) {
                                    if (features[33] <= 6.5) {
                                        return 0.0;
                                    }
                                    return 0.6923076923076923;
                                }
                                return 1.0;
                            }
                            if (features[33] <= 15.5) {
                                if (features[12] <= 0.33181819319725037) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[30] <= 170.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[30] <= 515.0) {
                            if (features[10] <= 0.636904776096344) {
                                if (features[13] <= 77.0) {
                                    return 0.0;
                                }
                                return 0.3333333333333333;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[35] <= 9991.5) {
                        if (features[9] <= 0.44058823585510254) {
                            if (features[12] <= 0.4981481432914734) {
                                if (features[18] <= 0.074698057025671) {
                                    return 0.0047908870337623885;
                                }
                                return 0.028523489932885907;
                            }
                            if (features[33] <= 3.5) {
                                return 0.3;
                            }
                            return 0.018272425249169437;
                        }
                        if (features[21] <= -1140.5) {
                            if (features[16] <= 0.5) {
                                return 0.5;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.15976224839687347) {
                            return 0.016666666666666666;
                        }
                        return 0.2558139534883721;
                    }
                    if (features[21] <= -1.5) {
                        if (features[30] <= 3.5) {
                            if (features[38] <= 0.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[30] <= 860.0) {
                            return 0.05555555555555555;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 213.0) {
                        if (features[22] <= -1076.5) {
                            return 0.4;
                        }
                        return 0.01761252446183953;
                    }
                    if (features[8] <= 0.75) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[15] <= 0.4088192582130432) {
                    return 1.0;
                }
                if (features[34] <= 6.5) {
                    if (features[33] <= 3.5) {
                        if (features[17] <= 0.0010699588456191123) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[10] <= 0.3166666775941849) {
                        if (features[18] <= 0.8640767633914948) {
                            return 0.06451612903225806;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 67.0) {
                        return 0.0;
                    }
                    return 0.75;
                }
                if (features[24] <= 1.5) {
                    if (features[18] <= 0.03936031833291054) {
                        return 0.0;
                    }
                    return 1.0;
                }
                return 0.0;
            }
            if (features[18] <= 0.2908084839582443) {
                if (features[20] <= 0.06409999914467335) {
                    if (features[33] <= 7.5) {
                        if (features[4] <= 0.5) {
                            if (features[17] <= 0.0027711623115465045) {
                                if (features[22] <= -1095.0) {
                                    return 0.02531645569620253;
                                }
                                return 0.0002945941964943291;
                            }
                            if (features[35] <= 9841.0) {
                                return 0.08333333333333333;
                            }
                            return 0.0;
                        }
                        if (features[14] <= 1.5) {
                            if (features[24] <= 7.5) {
                                return 0.04310344827586207;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[32] <= 3.0) {
                    return 0.0;
                }
                return 1.0;
            }
            if (features[20] <= 0.0022499999031424522) {
                if (features[22] <= -1100.5) {
                    return 1.0;
                }
                if (features[24] <= 7.5) {
                    return 0.0;
                }
                if (features[32] <= 5.5) {
                    return 0.0;
                }
                return 1.0;
            }
            return 1.0;
        }
        if (features[18] <= 0.07093088328838348) {
            if (features[27] <= 2.75) {
                if (features[35] <= 9995.5) {
                    if (features[30] <= 0.5) {
                        if (features[13] <= 8.5) {
                            if (features[22] <= -1001.0) {
                                if (features[33] <= 18.5) {
                                    if (features[25] <= 0.625) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[24] <= 1.5) {
                                    return 0.7;
                                }
                                return 1.0;
                            }
                            if (features[25] <= 0.115079365670681) {
                                if (features[22] <= -500.5) {
                                    return 0.8;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        if (features[25] <= 0.75) {
                            if (features[27] <= 0.4166666716337204) {
                                if (features[13] <= 10.0) {
                                    return 0.625;
                                }
                                return 0.10256410256410256;
                            }
                            if (features[13] <= 47.5) {
                                return 0.0;
                            }
                            return 0.07936507936507936;
                        }
                        if (features[9] <= 0.5486111119389534) {
                            if (features[17] <= 0.0003105074283666909) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.11490632966160774) {
                        if (features[27] <= 1.9166666865348816) {
                            if (features[8] <= 0.4722222238779068) {
                                if (features[38] <= 0.5) {
                                    return 0.00873122001101235;
                                }
                                return 0.022723806618880585;
                            }
                            if (features[21] <= -0.5) {
                                return 0.2073170731707317;
                            }
                            return 0.031093279839518557;
                        }
                        if (features[14] <= 1.5) {
                            if (features[28] <= 4.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[21] <= -1002.5) {
                        if (features[12] <= 0.1854575201869011) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[31] <= 1.0) {
                        if (features[11] <= 0.1806526854634285) {
                            return 0.03787878787878788;
                        }
                        return 0.34057971014492755;
                    }
                    return 0.0;
                }
                if (features[6] <= 54.5) {
                    if (features[25] <= 0.3166666775941849) {
                        if (features[2] <= 0.5) {
                            if (features[39] <= 0.5) {
                                if (features[15] <= 0.07358713075518608) {
                                    return 0.018770702981229296;
                                }
                                return 0.21153846153846154;
                            }
                            if (features[6] <= 40.0) {
                                return 0.0125;
                            }
                            return 0.6666666666666666;
                        }
                        if (features[27] <= 0.25) {
                            if (features[13] <= 11.5) {
                                return 0.6666666666666666;
                            }
                            return 0.0273972602739726;
                        }
                        if (features[6] <= 9.0) {
                            return 0.875;
                        }
                        return 0.0;
                    }
                    if (features[6] <= -96.0) {
                        return 1.0;
                    }
                    if (features[13] <= 84.5) {
                        if (features[23] <= 9.25) {
                            return 0.08791208791208792;
                        }
                        return 1.0;
                    }
                    return 1.0;
                }
                if (features[33] <= 26.5) {
                    if (features[8] <= 0.6333333551883698) {
                        if (features[36] <= 0.5) {
                            if (features[9] <= 0.6899999976158142) {
                                return 0.08;
                            }
                            return 0.7;
                        }
                        if (features[32] <= 0.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[8] <= 0.9000000059604645) {
                        if (features[33] <= 19.5) {
                            return 0.28125;
                        }
                        return 0.78125;
                    }
                    if (features[10] <= 0.1339285746216774) {
                        return 0.8888888888888888;
                    }
                    return 0.046875;
                }
                if (features[30] <= 3.0) {
                    if (features[15] <= 0.00015772870392538607) {
                        if (features[25] <= 0.1458333358168602) {
                            return 1.0;
                        }
                        return 0.8571428571428571;
                    }
                    return 0.0;
                }
                if (features[24] <= 2.5) {
                    if (features[25] <= 0.09166666865348816) {
                        return 0.7777777777777778;
                    }
                    return 0.1;
                }
                if (features[35] <= 9999.5) {
                    return 0.0;
                }
                return 0.21428571428571427;
            }
            if (features[30] <= 8.5) {
                return 1.0;
            }
            return 0.0;
        }
        if (features[36] <= 0.5) {
            if (features[26] <= 0.75) {
                if (features[21] <= -989.5) {
                    return 1.0;
                }
                if (features[35] <= 9998.5) {
                    if (features[22] <= -1076.5) {
                        if (features[10] <= 0.029861112125217915) {
                            if (features[25] <= 0.4375) {
                                return 0.9333333333333333;
                            }
                            return 0.0;
                        }
                        if (features[32] <= 2.5) {
                            return 1.0;
                        }
                        return 0.1111111111111111;
                    }
                    if (features[15] <= 0.4362271875143051) {
                        if (features[35] <= 9954.0) {
                            return 0.09771986970684039;
                        }
                        return 0.224;
                    }
                    if (features[17] <= 0.004530205449555069) {
                        return 0.9166666666666666;
                    }
                    return 0.0;
                }
                if (features[32] <= 1.5) {
                    if (features[33] <= 11.0) {
                        return 0.6666666666666666;
                    }
                    return 0.0;
                }
                if (features[11] <= 0.19523809850215912) {
                    if (features[13] <= 109.5) {
                        return 0.9393939393939394;
                    }
                    return 0.0;
                }
                return 0.0;
            }
            if (features[28] <= 0.5) {
                if (features[38] <= 0.5) {
                    return 1.0;
                }
                return 0.0;
            }
            return 0.0;
        }
        if (features[8] <= 0.550000011920929) {
            if (features[13] <= 86.5) {
                if (features[14] <= 6.5) {
                    if (features[13] <= 71.0) {
                        if (features[35] <= 9620.0) {
                            if (features[30] <= 3.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    return 0.3333333333333333;
                }
                return 1.0;
            }
            return 1.0;
        }
        if (features[8] <= 0.6333333551883698) {
            return 1.0;
        }
        return 0.0;
    }
}
