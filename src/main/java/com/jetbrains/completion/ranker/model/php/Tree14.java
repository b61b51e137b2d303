package com.jetbrains.completion.ranker.model.php;

public class Tree14 {
    // Evaluates one decision tree of the ranking model over the given feature vector.
    public static double calcTree(double[] features) {
        if (features[35] <= 9548.5) {
            if (features[18] <= 0.016893976368010044) {
                if (features[26] <= 0.7638888955116272) {
                    if (features[6] <= 41.5) {
                        if (features[22] <= -1141.5) {
                            if (features[28] <= 0.5) {
                                if (features[25] <= 0.45000000298023224) {
                                    if (features[6] <= 0.5) {
                                        if (features[22] <= -1227.0) {
                                            return 1.0;
                                        }
                                        if (features[2] <= 0.5) {
                                            if (features[6] <= -6.5) {
                                                if (features[22] <= -1201.5) {
                                                    return 0.2;
                                                }
                                                return 0.015927189988623434;
                                            }
                                            if (features[13] <= 117.0) {
                                                return 0.07516339869281045;
                                            }
                                            return 1.0;
                                        }
                                        if (features[38] <= 0.5) {
                                            if (features[6] <= -128.0) {
                                                return 1.0;
                                            }
                                            return 0.0;
                                        }
                                        return 1.0;
                                    }
                                    if (features[9] <= 0.596875011920929) {
                                        if (features[6] <= 4.5) {
                                            if (features[6] <= 2.5) {
                                                if (features[30] <= 555.0) {
                                                    return 0.7210884353741497;
                                                }
                                                return 0.36363636363636365;
                                            }
                                            if (features[13] <= 20.5) {
                                                return 0.587378640776699;
                                            }
                                            return 0.3605769230769231;
                                        }
                                        if (features[2] <= 0.5) {
                                            if (features[6] <= 15.5) {
                                                return 0.30030959752321984;
                                            }
                                            return 0.12834224598930483;
                                        }
                                        if (features[18] <= 6.584716402358026e-05) {
                                            return 0.7959183673469388;
                                        }
                                        return 0.0;
                                    }
                                    if (features[17] <= 3.152684485030477e-06) {
                                        if (features[6] <= 2.5) {
                                            if (features[8] <= 0.9285714328289032) {
                                                return 0.8817204301075269;
                                            }
                                            return 0.47368421052631576;
                                        }
                                        if (features[10] <= 0.44152046740055084) {
                                            return 0.4419642857142857;
                                        }
                                        return 0.14935064935064934;
                                    }
                                    if (features[13] <= 113.0) {
                                        if (features[10] <= 0.5884615480899811) {
                                            return 0.9632352941176471;
                                        }
                                        return 0.6190476190476191;
                                    }
                                    if (features[30] <= 135.0) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[6] <= 0.5) {
                                    if (features[13] <= 13.5) {
                                        if (features[6] <= -7.5) {
                                            if (features[6] <= -16.5) {
                                                if (features[14] <= 1.5) {
                                                    return 0.009259259259259259;
                                                }
                                                return 0.11320754716981132;
                                            }
                                            if (features[33] <= 5.5) {
                                                return 0.6666666666666666;
                                            }
                                            return 0.2019704433497537;
                                        }
                                        if (features[13] <= 8.5) {
                                            if (features[35] <= 4135.0) {
                                                return 0.1595744680851064;
                                            }
                                            return 0.7142857142857143;
                                        }
                                        if (features[30] <= 445.0) {
                                            return 0.5279329608938548;
                                        }
                                        return 0.11538461538461539;
                                    }
                                    if (features[32] <= -41.0) {
                                        if (features[26] <= 0.5833333432674408) {
                                            return 1.0;
                                        }
                                        return 0.6666666666666666;
                                    }
                                    if (features[6] <= -4.5) {
                                        if (features[25] <= 0.8333333432674408) {
                                            return 0.022126281705342688;
                                        }
                                        return 0.3333333333333333;
                                    }
                                    if (features[13] <= 16.5) {
                                        return 0.37681159420289856;
                                    }
                                    return 0.08766233766233766;
                                }
                                if (features[14] <= 2.5) {
                                    if (features[9] <= 0.6201923191547394) {
                                        if (features[11] <= 0.96875) {
                                            if (features[13] <= 11.5) {
                                                return 0.42776203966005666;
                                            }
                                            return 0.5452891960712987;
                                        }
                                        if (features[6] <= 6.5) {
                                            return 0.868421052631579;
                                        }
                                        return 0.25;
                                    }
                                    if (features[6] <= 11.5) {
                                        if (features[29] <= 2.5) {
                                            return 0.6425855513307985;
                                        }
                                        return 0.8342245989304813;
                                    }
                                    if (features[13] <= 68.0) {
                                        return 0.55;
                                    }
                                    return 0.06818181818181818;
                                }
                                if (features[6] <= 5.5) {
                                    if (features[10] <= 0.5584795475006104) {
                                        if (features[6] <= 1.5) {
                                            return 0.7168458781362007;
                                        }
                                        return 0.5780474351902923;
                                    }
                                    if (features[30] <= 135.0) {
                                        return 0.625;
                                    }
                                    return 0.34210526315789475;
                                }
                                if (features[6] <= 10.5) {
                                    if (features[9] <= 0.20714285969734192) {
                                        return 0.38633686690223795;
                                    }
                                    return 0.5204359673024523;
                                }
                                if (features[21] <= -1153.5) {
                                    return 0.9130434782608695;
                                }
                                return 0.2631578947368421;
                            }
                            if (features[6] <= -61.5) {
                                if (features[2] <= 0.5) {
                                    if (features[1] <= 0.5) {
                                        if (features[21] <= -1000.5) {
                                            if (features[8] <= 0.4166666716337204) {
                                                return 0.0;
                                            }
                                            if (features[13] <= 39.5) {
                                                return 1.0;
                                            }
                                            return 0.0;
                                        }
                                        if (features[35] <= 8803.5) {
                                            if (features[21] <= 0.5) {
                                                return 0.009122670807453416;
                                            }
                                            return 1.0;
                                        }
                                        if (features[35] <= 8808.5) {
                                            return 1.0;
                                        }
                                        return 0.03546099290780142;
                                    }
                                    if (features[18] <= 9.909382242767606e-06) {
                                        if (features[6] <= -117.5) {
                                            if (features[17] <= 9.721792594064027e-06) {
                                                return 1.0;
                                            }
                                            return 0.045454545454545456;
                                        }
                                        if (features[6] <= -103.5) {
                                            return 1.0;
                                        }
                                        return 0.3055555555555556;
                                    }
                                    if (features[15] <= 0.05612303875386715) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[10] <= 0.06009615398943424) {
                                    if (features[19] <= 0.5) {
                                        if (features[18] <= 0.0017057693912647665) {
                                            return 0.0;
                                        }
                                        if (features[15] <= 0.012514261994510889) {
                                            return 1.0;
                                        }
                                        return 0.0;
                                    }
                                    if (features[13] <= 22.5) {
                                        if (features[6] <= -565.5) {
                                            return 0.0;
                                        }
                                        return 0.6777777777777778;
                                    }
                                    if (features[14] <= 3.5) {
                                        return 0.15151515151515152;
                                    }
                                    return 0.5454545454545454;
                                }
                                if (features[34] <= 1.5) {
                                    if (features[28] <= 5.0) {
                                        if (features[23] <= 2.5) {
                                            return 0.5714285714285714;
                                        }
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[11] <= 0.188988097012043) {
                                    if (features[30] <= 215.0) {
                                        return 0.9090909090909091;
                                    }
                                    return 1.0;
                                }
                                if (features[11] <= 0.19523809850215912) {
                                    return 0.0;
                                }
                                return 0.8974358974358975;
                            }
                            if (features[18] <= 1.4326134589737194e-07) {
                                if (features[32] <= 1.5) {
                                    if (features[34] <= 1.5) {
                                        if (features[31] <= 1.0) {
                                            if (features[11] <= 0.8153409063816071) {
                                                return 0.43333333333333335;
                                            }
                                            return 0.10294117647058823;
                                        }
                                        if (features[14] <= 1.5) {
                                            return 0.5555555555555556;
                                        }
                                        return 0.1165644171779141;
                                    }
                                    if (features[8] <= 0.3095238208770752) {
                                        if (features[37] <= 0.5) {
                                            return 0.03955223880597015;
                                        }
                                        return 0.8;
                                    }
                                    if (features[33] <= 4.5) {
                                        return 0.6923076923076923;
                                    }
                                    return 0.11864406779661017;
                                }
                                if (features[13] <= 12.5) {
                                    if (features[37] <= 0.5) {
                                        if (features[15] <= 0.0005307386163622141) {
                                            return 0.05909090909090909;
                                        }
                                        return 0.7142857142857143;
                                    }
                                    if (features[33] <= 14.5) {
                                        return 0.7894736842105263;
                                    }
                                    return 0.0;
                                }
                                if (features[12] <= 0.28166666626930237) {
                                    if (features[2] <= 0.5) {
                                        return 0.41521068859198357;
                                    }
                                    return 0.6993670886075949;
                                }
                                if (features[21] <= -1000.5) {
                                    return 0.7317073170731707;
                                }
                                return 0.22149122807017543;
                            }
                            if (features[15] <= 0.04960759915411472) {
                                if (features[1] <= 0.5) {
                                    if (features[38] <= 0.5) {
                                        if (features[21] <= -1.0) {
                                            return 0.85;
                                        }
                                        return 0.1360759493670886;
                                    }
                                    if (features[21] <= -1000.5) {
                                        return 0.5714285714285714;
                                    }
                                    return 0.032756716967243284;
                                }
                                if (features[13] <= 14.5) {
                                    if (features[6] <= -38.5) {
                                        return 0.5;
                                    }
                                    return 0.0;
                                }
                                if (features[11] <= 0.6458333432674408) {
                                    return 0.4409448818897638;
                                }
                                return 0.18110236220472442;
                            }
                            if (features[17] <= 0.0002725063532125205) {
                                if (features[31] <= 1.5) {
                                    if (features[15] <= 0.22976001352071762) {
                                        return 0.0;
                                    }
                                    return 0.3333333333333333;
                                }
                                return 1.0;
                            }
                            if (features[17] <= 0.0004608441377058625) {
                                return 1.0;
                            }
                            if (features[11] <= 0.4852941185235977) {
                                return 0.14754098360655737;
                            }
                            return 0.6285714285714286;
                        }
                        if (features[0] <= 0.5) {
                            if (features[6] <= -1.5) {
                                if (features[2] <= 0.5) {
                                    if (features[33] <= 0.5) {
                                        if (features[13] <= 14.5) {
                                            if (features[29] <= 2.5) {
                                                if (features[13] <= 3.0) {
                                                    return 0.5;
                                                }
                                                return 0.0375;
                                            }
                                            if (features[13] <= 12.5) {
                                                return 0.23076923076923078;
                                            }
                                            return 0.45161290322580644;
                                        }
                                        if (features[24] <= 2.0) {
                                            if (features[35] <= 9371.0) {
                                                return 0.06779661016949153;
                                            }
                                            return 1.0;
                                        }
                                        return 1.0;
                                    }
                                    if (features[26] <= 0.4642857164144516) {
                                        if (features[13] <= 9.5) {
                                            if (features[33] <= 8.5) {
                                                return 0.04834360554699538;
                                            }
                                            return 0.01621141461248057;
                                        }
                                        if (features[21] <= -1000.5) {
                                            return 0.12618296529968454;
                                        }
                                        return 0.007198963099458126;
                                    }
                                    if (features[18] <= 0.00022013008856447414) {
                                        if (features[35] <= 9357.0) {
                                            return 0.09126984126984126;
                                        }
                                        return 0.5714285714285714;
                                    }
                                    if (features[15] <= 0.00013411025065579452) {
                                        return 0.9090909090909091;
                                    }
                                    return 0.0;
                                }
                                if (features[21] <= -1000.5) {
                                    if (features[18] <= 1.29064728753292e-05) {
                                        if (features[17] <= 1.41929494930082e-05) {
                                            return 0.0;
                                        }
                                        if (features[30] <= 360.0) {
                                            return 0.9130434782608695;
                                        }
                                        return 0.4;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 5.221631909080315e-07) {
                                    if (features[15] <= 2.0036756723129656e-05) {
                                        if (features[8] <= 0.6333333551883698) {
                                            return 0.026184538653366583;
                                        }
                                        return 1.0;
                                    }
                                    if (features[6] <= -52.5) {
                                        return 0.10263157894736842;
                                    }
                                    return 0.28805620608899296;
                                }
                                if (features[35] <= 9505.0) {
                                    if (features[12] <= 0.20710784196853638) {
                                        return 0.008225616921269096;
                                    }
                                    return 0.041353383458646614;
                                }
                                if (features[15] <= 0.0005245111969998106) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[21] <= -1152.5) {
                                if (features[24] <= 0.5) {
                                    if (features[9] <= 0.9285714328289032) {
                                        if (features[12] <= 0.3115942031145096) {
                                            if (features[13] <= 63.0) {
                                                return 1.0;
                                            }
                                            return 0.0;
                                        }
                                        return 0.0;
                                    }
                                    if (features[30] <= 295.0) {
                                        if (features[17] <= 0.0005493551580002531) {
                                            return 1.0;
                                        }
                                        return 0.16666666666666666;
                                    }
                                    return 0.0;
                                }
                                if (features[6] <= 0.5) {
                                    if (features[30] <= 115.0) {
                                        if (features[17] <= 1.0345541340939235e-05) {
                                            return 0.6666666666666666;
                                        }
                                        return 0.0;
                                    }
                                    return 0.0;
                                }
                                if (features[6] <= 24.5) {
                                    if (features[31] <= 2.5) {
                                        return 0.6086956521739131;
                                    }
                                    return 0.8876013904982619;
                                }
                                if (features[12] <= 0.19722222536802292) {
                                    return 0.7272727272727273;
                                }
                                return 0.07142857142857142;
                            }
                            if (features[6] <= 4.5) {
                                if (features[6] <= 0.5) {
                                    if (features[33] <= 1.5) {
                                        if (features[6] <= -0.5) {
                                            return 0.08239700374531835;
                                        }
                                        return 0.4227941176470588;
                                    }
                                    if (features[10] <= 0.47420634329319) {
                                        return 0.07725587144622992;
                                    }
                                    return 0.011664423508299685;
                                }
                                if (features[6] <= 1.5) {
                                    if (features[38] <= 0.5) {
                                        return 0.4672077922077922;
                                    }
                                    return 0.022727272727272728;
                                }
                                if (features[6] <= 2.5) {
                                    return 0.277771047849788;
                                }
                                return 0.18217876579651324;
                            }
                            if (features[9] <= 0.6228448152542114) {
                                if (features[6] <= 13.5) {
                                    if (features[15] <= 0.18672434985637665) {
                                        return 0.09407051835480194;
                                    }
                                    return 0.5806451612903226;
                                }
                                if (features[23] <= 0.5) {
                                    return 0.04327716385819291;
                                }
                                return 0.1358964598401218;
                            }
                            if (features[13] <= 49.5) {
                                if (features[17] <= 2.9336168154259212e-05) {
                                    return 0.16908212560386474;
                                }
                                return 0.38173652694610777;
                            }
                            if (features[14] <= 8.5) {
                                return 0.11353162966066192;
                            }
                            return 0.37142857142857144;
                        }
                        if (features[21] <= -1152.5) {
                            if (features[12] <= 0.37638889253139496) {
                                if (features[13] <= 42.5) {
                                    if (features[9] <= 0.9047619104385376) {
                                        return 0.0;
                                    }
                                    if (features[13] <= 23.5) {
                                        return 1.0;
                                    }
                                    if (features[34] <= 2.5) {
                                        return 0.25;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 1.5705860505477176e-06) {
                                    if (features[33] <= 4.0) {
                                        return 1.0;
                                    }
                                    if (features[30] <= 355.0) {
                                        return 0.0;
                                    }
                                    return 0.3333333333333333;
                                }
                                if (features[9] <= 0.10000000149011612) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[17] <= 0.00012937106839672197) {
                                if (features[22] <= -495.0) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        if (features[23] <= 17.0) {
                            if (features[32] <= 1.5) {
                                if (features[32] <= -1116.5) {
                                    if (features[18] <= 5.4685531722498126e-05) {
                                        return 0.0;
                                    }
                                    if (features[13] <= 58.0) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[21] <= -1151.5) {
                                    if (features[23] <= 0.75) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[34] <= 1.5) {
                                    return 0.0015100852119512458;
                                }
                                return 0.0;
                            }
                            if (features[14] <= 12.5) {
                                if (features[6] <= -2.5) {
                                    if (features[17] <= 0.05235135089606047) {
                                        return 0.0014745703638167243;
                                    }
                                    return 0.5;
                                }
                                if (features[6] <= 3.5) {
                                    return 0.021486570893191757;
                                }
                                return 0.006248079483765236;
                            }
                            if (features[13] <= 45.0) {
                                if (features[2] <= 0.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[1] <= 0.5) {
                        if (features[2] <= 0.5) {
                            if (features[9] <= 0.7231800556182861) {
                                if (features[19] <= 0.5) {
                                    if (features[26] <= 0.4226190447807312) {
                                        if (features[0] <= 0.5) {
                                            if (features[30] <= 0.5) {
                                                if (features[24] <= 0.5) {
                                                    return 0.019223520542781758;
                                                }
                                                return 0.16783905458638154;
                                            }
                                            if (features[9] <= 0.537523478269577) {
                                                return 0.011162650491230445;
                                            }
                                            return 0.07157796885893562;
                                        }
                                        if (features[23] <= 0.9166666567325592) {
                                            if (features[15] <= 0.40575236082077026) {
                                                return 0.0006400740851707092;
                                            }
                                            return 0.10526315789473684;
                                        }
                                        if (features[10] <= 0.5285714566707611) {
                                            return 0.00697259607588779;
                                        }
                                        return 0.1794871794871795;
                                    }
                                    if (features[15] <= 0.010869211982935667) {
                                        if (features[39] <= 0.5) {
                                            if (features[18] <= 0.0005551943904720247) {
                                                return 0.03917991069285063;
                                            }
                                            return 0.08350064958072517;
                                        }
                                        if (features[38] <= 0.5) {
                                            return 0.5016025641025641;
                                        }
                                        return 0.12640449438202248;
                                    }
                                    if (features[15] <= 0.2261265143752098) {
                                        if (features[20] <= 0.008249999955296516) {
                                            return 0.1334782608695652;
                                        }
                                        return 0.46808510638297873;
                                    }
                                    if (features[18] <= 0.0001002466342470143) {
                                        return 0.2222222222222222;
                                    }
                                    return 0.6941176470588235;
                                }
                                if (features[39] <= 0.5) {
                                    if (features[15] <= 0.07815275341272354) {
                                        if (features[33] <= 0.5) {
                                            if (features[24] <= 0.5) {
                                                return 0.3150912106135987;
                                            }
                                            return 0.06280048076923077;
                                        }
                                        if (features[35] <= 7911.5) {
                                            return 0.000854715629662023;
                                        }
                                        return 0.0171819438190034;
                                    }
                                    if (features[22] <= -1141.0) {
                                        if (features[15] <= 0.10207902640104294) {
                                            return 0.1319796954314721;
                                        }
                                        return 0.3656597774244833;
                                    }
                                    if (features[15] <= 0.44558823108673096) {
                                        return 0.09947643979057591;
                                    }
                                    return 0.375;
                                }
                                if (features[0] <= 0.5) {
                                    if (features[4] <= 0.5) {
                                        if (features[28] <= 15.5) {
                                            return 0.05024424284717376;
                                        }
                                        return 0.9;
                                    }
                                    if (features[30] <= 0.5) {
                                        return 0.9056603773584906;
                                    }
                                    return 0.1851506679092886;
                                }
                                if (features[13] <= 182.5) {
                                    if (features[17] <= 5.7936144003178924e-05) {
                                        return 0.006513872135102533;
                                    }
                                    return 0.06132075471698113;
                                }
                                return 1.0;
                            }
                            if (features[22] <= -1140.5) {
                                if (features[21] <= -1000.5) {
                                    if (features[33] <= 10.5) {
                                        if (features[32] <= 4.5) {
                                            if (features[30] <= 155.0) {
                                                return 0.06;
                                            }
                                            return 0.6666666666666666;
                                        }
                                        if (features[4] <= 0.5) {
                                            return 1.0;
                                        }
                                        return 0.0;
                                    }
                                    if (features[29] <= 1.5) {
                                        if (features[9] <= 0.7453703582286835) {
                                            return 1.0;
                                        }
                                        return 0.3548387096774194;
                                    }
                                    if (features[30] <= 200.0) {
                                        return 0.9578947368421052;
                                    }
                                    return 0.4;
                                }
                                if (features[37] <= 0.5) {
                                    if (features[17] <= 0.00012615232117241248) {
                                        if (features[22] <= -1152.5) {
                                            return 0.6634615384615384;
                                        }
                                        return 0.245406288280931;
                                    }
                                    if (features[12] <= 0.26854395866394043) {
                                        return 0.652027027027027;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 0.003109014476649463) {
                                    if (features[10] <= 0.10128205269575119) {
                                        return 0.6666666666666666;
                                    }
                                    return 0.036170212765957444;
                                }
                                return 1.0;
                            }
                            if (features[39] <= 0.5) {
                                if (features[8] <= 0.5857143104076385) {
                                    if (features[15] <= 0.002908597933128476) {
                                        if (features[24] <= 0.5) {
                                            return 0.06657223796033994;
                                        }
                                        return 0.009470866790199713;
                                    }
                                    if (features[15] <= 0.0030847584130242467) {
                                        return 1.0;
                                    }
                                    return 0.1743119266055046;
                                }
                                if (features[5] <= 0.5) {
                                    if (features[30] <= 20.5) {
                                        return 0.06021341463414634;
                                    }
                                    return 0.20437956204379562;
                                }
                                if (features[32] <= -80.5) {
                                    return 0.6944444444444444;
                                }
                                return 0.1256317689530686;
                            }
                            if (features[25] <= 0.45000000298023224) {
                                if (features[24] <= 0.5) {
                                    if (features[21] <= -500.5) {
                                        return 0.9230769230769231;
                                    }
                                    return 0.49019607843137253;
                                }
                                if (features[25] <= 0.2916666716337204) {
                                    return 0.08108108108108109;
                                }
                                return 0.52;
                            }
                            if (features[10] <= 0.2798496186733246) {
                                if (features[34] <= 5.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[21] <= -525.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[36] <= 0.5) {
                            if (features[22] <= -1049.0) {
                                if (features[9] <= 0.28130434453487396) {
                                    if (features[29] <= 2.5) {
                                        if (features[11] <= 0.6076923310756683) {
                                            if (features[14] <= 2.5) {
                                                return 0.07370015143866734;
                                            }
                                            return 0.25118483412322273;
                                        }
                                        if (features[15] <= 4.826021722692531e-06) {
                                            return 0.88;
                                        }
                                        return 0.3783783783783784;
                                    }
                                    if (features[11] <= 0.6035714447498322) {
                                        if (features[13] <= 10.5) {
                                            return 0.010948905109489052;
                                        }
                                        return 0.34296482412060303;
                                    }
                                    if (features[35] <= 4486.0) {
                                        return 0.775609756097561;
                                    }
                                    return 0.0;
                                }
                                if (features[4] <= 0.5) {
                                    if (features[21] <= -1000.5) {
                                        if (features[9] <= 0.3854166716337204) {
                                            return 0.3333333333333333;
                                        }
                                        return 1.0;
                                    }
                                    if (features[22] <= -1191.0) {
                                        return 0.8333333333333334;
                                    }
                                    return 0.12643678160919541;
                                }
                                if (features[15] <= 2.911088813561946e-05) {
                                    if (features[19] <= 0.5) {
                                        return 0.46774193548387094;
                                    }
                                    return 0.7940379403794038;
                                }
                                if (features[30] <= 160.0) {
                                    return 0.09803921568627451;
                                }
                                return 0.8253968253968254;
                            }
                            if (features[18] <= 2.6295791144548275e-07) {
                                if (features[10] <= 0.1507575809955597) {
                                    if (features[24] <= 0.5) {
                                        if (features[16] <= 0.5) {
                                            return 0.07792207792207792;
                                        }
                                        return 0.17443868739205526;
                                    }
                                    if (features[13] <= 224.0) {
                                        return 0.03837471783295711;
                                    }
                                    return 1.0;
                                }
                                if (features[0] <= 0.5) {
                                    if (features[9] <= 0.7165178656578064) {
                                        return 0.3490566037735849;
                                    }
                                    return 0.6666666666666666;
                                }
                                if (features[13] <= 26.5) {
                                    return 0.4782608695652174;
                                }
                                return 0.13513513513513514;
                            }
                            if (features[9] <= 0.9545454680919647) {
                                if (features[0] <= 0.5) {
                                    if (features[21] <= -1000.5) {
                                        return 0.7142857142857143;
                                    }
                                    return 0.030696065715520967;
                                }
                                if (features[35] <= 9233.0) {
                                    return 0.0011554015020219526;
                                }
                                return 0.057692307692307696;
                            }
                            if (features[18] <= 0.0006986232838244177) {
                                return 0.0;
                            }
                            if (features[15] <= 0.0003742757980944589) {
                                return 1.0;
                            }
                            return 0.3333333333333333;
                        }
                        if (features[19] <= 0.5) {
                            if (features[12] <= 0.04238505847752094) {
                                if (features[28] <= 1.5) {
                                    if (features[17] <= 0.00021227345860097557) {
                                        if (features[0] <= 0.5) {
                                            return 0.05622489959839357;
                                        }
                                        return 0.0;
                                    }
                                    if (features[17] <= 0.0002321375213796273) {
                                        return 1.0;
                                    }
                                    return 0.0975609756097561;
                                }
                                if (features[14] <= 0.5) {
                                    if (features[18] <= 3.2815202757774387e-05) {
                                        return 0.8787878787878788;
                                    }
                                    return 0.125;
                                }
                                if (features[18] <= 0.0002488428435754031) {
                                    return 0.0695970695970696;
                                }
                                return 0.43373493975903615;
                            }
                            if (features[27] <= 0.75) {
                                if (features[13] <= 13.5) {
                                    if (features[33] <= 32.5) {
                                        return 0.0;
                                    }
                                    return 0.4;
                                }
                                if (features[33] <= 11.5) {
                                    return 0.005780346820809248;
                                }
                                return 0.0;
                            }
                            if (features[6] <= 7138.5) {
                                if (features[18] <= 0.0005497779347933829) {
                                    return 0.002793296089385475;
                                }
                                return 0.04878048780487805;
                            }
                            if (features[11] <= 0.8086080551147461) {
                                return 0.041969781757134866;
                            }
                            return 0.14652014652014653;
                        }
                        if (features[33] <= 39.5) {
                            if (features[4] <= 0.5) {
                                if (features[13] <= 91.5) {
                                    if (features[33] <= 11.5) {
                                        return 0.002109704641350211;
                                    }
                                    return 0.0;
                                }
                                if (features[34] <= 1.5) {
                                    return 0.2857142857142857;
                                }
                                return 0.0;
                            }
                            if (features[14] <= 0.5) {
                                if (features[9] <= 0.6041666567325592) {
                                    return 0.0;
                                }
                                return 0.75;
                            }
                            if (features[13] <= 9.5) {
                                return 0.08411214953271028;
                            }
                            return 0.003795066413662239;
                        }
                        if (features[4] <= 0.5) {
                            return 0.0;
                        }
                        if (features[10] <= 0.01824712660163641) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[20] <= 0.4461499862372875) {
                        if (features[0] <= 0.5) {
                            if (features[22] <= -1101.5) {
                                if (features[20] <= 4.999999873689376e-05) {
                                    if (features[2] <= 0.5) {
                                        if (features[30] <= 0.5) {
                                            if (features[8] <= 0.7333333492279053) {
                                                return 0.562753036437247;
                                            }
                                            return 1.0;
                                        }
                                        if (features[8] <= 0.2678571492433548) {
                                            return 0.2571330354073565;
                                        }
                                        return 0.44477611940298506;
                                    }
                                    if (features[17] <= 1.161141926786513e-05) {
                                        if (features[32] <= -2204.0) {
                                            return 0.0;
                                        }
                                        return 0.7325842696629213;
                                    }
                                    if (features[18] <= 2.522767999835196e-06) {
                                        return 0.5078534031413613;
                                    }
                                    return 0.1625;
                                }
                                if (features[27] <= 0.5) {
                                    if (features[34] <= 16.5) {
                                        if (features[15] <= 0.2811485528945923) {
                                            return 1.0;
                                        }
                                        return 0.0;
                                    }
                                    return 0.0;
                                }
                                if (features[23] <= 4.5) {
                                    if (features[18] <= 0.0007321247685467824) {
                                        return 0.1038961038961039;
                                    }
                                    return 0.4166666666666667;
                                }
                                if (features[13] <= 4.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[39] <= 0.5) {
                                if (features[17] <= 3.1513520298176445e-05) {
                                    if (features[4] <= 0.5) {
                                        if (features[30] <= 0.5) {
                                            return 0.2079589216944801;
                                        }
                                        return 0.09791921664626684;
                                    }
                                    if (features[26] <= 0.22500000149011612) {
                                        return 0.1657142857142857;
                                    }
                                    return 0.3527803099361896;
                                }
                                if (features[12] <= 0.688746452331543) {
                                    if (features[10] <= 0.3291666656732559) {
                                        return 0.07812131224923295;
                                    }
                                    return 0.18201754385964913;
                                }
                                if (features[26] <= 0.4166666716337204) {
                                    return 0.1111111111111111;
                                }
                                return 0.6785714285714286;
                            }
                            if (features[17] <= 7.6938154961681e-05) {
                                if (features[26] <= 0.4375) {
                                    if (features[33] <= 35.0) {
                                        return 0.4748743718592965;
                                    }
                                    return 0.0;
                                }
                                if (features[33] <= 18.5) {
                                    return 0.8632478632478633;
                                }
                                return 0.3333333333333333;
                            }
                            if (features[9] <= 0.32598038762807846) {
                                if (features[29] <= 1.0) {
                                    return 0.2;
                                }
                                return 0.0;
                            }
                            if (features[33] <= 13.5) {
                                return 0.8125;
                            }
                            return 0.14285714285714285;
                        }
                        if (features[25] <= 0.1180555559694767) {
                            if (features[24] <= 9.5) {
                                if (features[9] <= 0.039230769500136375) {
                                    if (features[25] <= 0.078125) {
                                        return 0.0;
                                    }
                                    if (features[15] <= 3.3717715268721804e-06) {
                                        return 0.041666666666666664;
                                    }
                                    return 0.0;
                                }
                                if (features[10] <= 0.010050504934042692) {
                                    if (features[35] <= 4715.0) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[22] <= -1126.0) {
                                    return 0.16666666666666666;
                                }
                                return 0.006731946144430845;
                            }
                            if (features[19] <= 0.5) {
                                return 0.0;
                            }
                            if (features[11] <= 0.04545454680919647) {
                                if (features[34] <= 1.5) {
                                    return 0.6666666666666666;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[8] <= 0.5857143104076385) {
                            if (features[9] <= 0.7386363744735718) {
                                if (features[39] <= 0.5) {
                                    if (features[36] <= 0.5) {
                                        return 0.04936974789915966;
                                    }
                                    return 0.006578947368421052;
                                }
                                if (features[22] <= -559.5) {
                                    return 0.0;
                                }
                                return 0.8;
                            }
                            if (features[13] <= 36.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[29] <= 1.5) {
                            return 0.0;
                        }
                        if (features[17] <= 0.0001569457963341847) {
                            if (features[10] <= 0.1445922553539276) {
                                return 0.0;
                            }
                            return 0.8095238095238095;
                        }
                        return 0.0;
                    }
                    if (features[0] <= 0.5) {
                        if (features[13] <= 17.5) {
                            if (features[15] <= 1.4589151305699488e-05) {
                                if (features[33] <= 8.5) {
                                    if (features[11] <= 0.2678571492433548) {
                                        if (features[34] <= 8.5) {
                                            return 0.8482142857142857;
                                        }
                                        return 0.1111111111111111;
                                    }
                                    if (features[30] <= 5.5) {
                                        return 0.391304347826087;
                                    }
                                    return 0.8571428571428571;
                                }
                                if (features[14] <= 1.5) {
                                    return 1.0;
                                }
                                if (features[33] <= 10.5) {
                                    return 0.02040816326530612;
                                }
                                return 0.5135135135135135;
                            }
                            if (features[15] <= 0.0013567301211878657) {
                                if (features[32] <= 1.5) {
                                    if (features[17] <= 0.00011077007366111502) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[17] <= 6.476667840615846e-05) {
                                if (features[17] <= 3.9731945435050875e-05) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[33] <= 8.5) {
                                return 0.9791666666666666;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.21590909361839294) {
                            if (features[33] <= 8.5) {
                                if (features[17] <= 1.3423468772089109e-05) {
                                    if (features[11] <= 0.2142857238650322) {
                                        return 0.42857142857142855;
                                    }
                                    return 0.0;
                                }
                                if (features[14] <= 4.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[16] <= 0.5) {
                                if (features[17] <= 0.0001854593210737221) {
                                    return 0.14035087719298245;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 5.294892434903886e-05) {
                                return 0.171875;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[28] <= 0.5) {
                    if (features[22] <= -1151.5) {
                        if (features[6] <= 17.5) {
                            if (features[11] <= 0.9023809432983398) {
                                if (features[6] <= 0.5) {
                                    if (features[6] <= -13.5) {
                                        if (features[24] <= 2.5) {
                                            if (features[15] <= 0.0010884774092119187) {
                                                if (features[21] <= -1152.5) {
                                                    return 1.0;
                                                }
                                                return 0.08596837944664032;
                                            }
                                            return 1.0;
                                        }
                                        if (features[6] <= -38.5) {
                                            if (features[22] <= -1201.5) {
                                                return 0.8181818181818182;
                                            }
                                            return 0.15384615384615385;
                                        }
                                        if (features[30] <= 330.0) {
                                            return 0.46153846153846156;
                                        }
                                        return 0.9583333333333334;
                                    }
                                    if (features[13] <= 11.5) {
                                        if (features[30] <= 5.5) {
                                            return 0.0;
                                        }
                                        if (features[14] <= 0.5) {
                                            return 0.6122448979591837;
                                        }
                                        return 0.7662141779788839;
                                    }
                                    if (features[4] <= 0.5) {
                                        if (features[10] <= 0.2916666716337204) {
                                            return 1.0;
                                        }
                                        return 0.8260869565217391;
                                    }
                                    if (features[23] <= 1.5) {
                                        return 0.26366559485530544;
                                    }
                                    return 0.5178849144634525;
                                }
                                if (features[6] <= 2.5) {
                                    if (features[24] <= 2.5) {
                                        if (features[33] <= 6.5) {
                                            if (features[6] <= 1.5) {
                                                return 0.9440954773869347;
                                            }
                                            return 0.8913764510779436;
                                        }
                                        if (features[14] <= 3.5) {
                                            return 0.8424336973478939;
                                        }
                                        return 0.7162162162162162;
                                    }
                                    if (features[32] <= 13.0) {
                                        if (features[10] <= 0.3708333373069763) {
                                            return 0.9444085326438267;
                                        }
                                        return 0.8848484848484849;
                                    }
                                    return 0.0;
                                }
                                if (features[23] <= 1.5) {
                                    if (features[11] <= 0.0773809552192688) {
                                        if (features[9] <= 0.9666666686534882) {
                                            return 0.678752107925801;
                                        }
                                        return 0.8457583547557841;
                                    }
                                    if (features[6] <= 7.5) {
                                        return 0.69019248395967;
                                    }
                                    return 0.5;
                                }
                                if (features[21] <= -1152.5) {
                                    return 1.0;
                                }
                                if (features[6] <= 5.5) {
                                    return 0.822979659153381;
                                }
                                return 0.7410071942446043;
                            }
                            if (features[34] <= 1.5) {
                                if (features[23] <= 1.5) {
                                    if (features[33] <= 7.5) {
                                        if (features[6] <= 0.5) {
                                            if (features[31] <= 2.5) {
                                                return 0.3142857142857143;
                                            }
                                            return 0.6296296296296297;
                                        }
                                        if (features[35] <= 9001.0) {
                                            return 0.8970588235294118;
                                        }
                                        return 0.5;
                                    }
                                    if (features[18] <= 7.638248280272819e-05) {
                                        if (features[30] <= 180.0) {
                                            return 0.08333333333333333;
                                        }
                                        return 0.625;
                                    }
                                    return 1.0;
                                }
                                if (features[6] <= -7.5) {
                                    if (features[12] <= 0.4464285671710968) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[8] <= 0.875) {
                                    if (features[6] <= 0.5) {
                                        return 0.9125475285171103;
                                    }
                                    return 0.9876237623762376;
                                }
                                if (features[14] <= 3.5) {
                                    return 0.96;
                                }
                                return 0.7924528301886793;
                            }
                            if (features[8] <= 0.5) {
                                if (features[33] <= 8.5) {
                                    if (features[23] <= 1.5) {
                                        if (features[6] <= -0.5) {
                                            return 0.30357142857142855;
                                        }
                                        return 0.8143322475570033;
                                    }
                                    if (features[6] <= -0.5) {
                                        return 0.48044692737430167;
                                    }
                                    return 0.8613693998309383;
                                }
                                if (features[6] <= -4.5) {
                                    return 0.0;
                                }
                                if (features[6] <= 8.0) {
                                    return 0.7581699346405228;
                                }
                                return 0.46938775510204084;
                            }
                            if (features[10] <= 0.1026315800845623) {
                                if (features[16] <= 0.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[10] <= 0.4613095223903656) {
                                if (features[13] <= 73.5) {
                                    return 0.9696048632218845;
                                }
                                return 0.7285714285714285;
                            }
                            if (features[6] <= 0.5) {
                                return 0.375;
                            }
                            return 0.868421052631579;
                        }
                        if (features[30] <= 0.5) {
                            if (features[24] <= 2.5) {
                                if (features[33] <= 4.5) {
                                    if (features[14] <= 2.5) {
                                        if (features[33] <= 3.5) {
                                            if (features[33] <= 1.5) {
                                                return 0.5909090909090909;
                                            }
                                            return 0.058823529411764705;
                                        }
                                        if (features[14] <= 0.5) {
                                            return 0.6435643564356436;
                                        }
                                        return 0.8846996931170539;
                                    }
                                    if (features[12] <= 0.05625000037252903) {
                                        if (features[17] <= 3.03631686620065e-05) {
                                            return 0.7838405036726128;
                                        }
                                        return 0.9444444444444444;
                                    }
                                    if (features[13] <= 13.5) {
                                        return 0.25609756097560976;
                                    }
                                    return 0.6905444126074498;
                                }
                                if (features[18] <= 0.00034433578548487276) {
                                    if (features[34] <= 2.5) {
                                        if (features[14] <= 0.5) {
                                            return 0.4090909090909091;
                                        }
                                        return 0.0;
                                    }
                                    return 0.0;
                                }
                                if (features[33] <= 8.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[33] <= 4.5) {
                                if (features[18] <= 0.007708696415647864) {
                                    if (features[34] <= 9.5) {
                                        if (features[22] <= -1153.5) {
                                            return 0.2;
                                        }
                                        return 0.9951755561511659;
                                    }
                                    if (features[19] <= 0.5) {
                                        return 1.0;
                                    }
                                    return 0.16666666666666666;
                                }
                                return 0.0;
                            }
                            if (features[22] <= -1153.0) {
                                if (features[33] <= 17.0) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[19] <= 0.5) {
                                if (features[11] <= 0.0833333358168602) {
                                    return 0.058823529411764705;
                                }
                                return 0.75;
                            }
                            if (features[33] <= 15.0) {
                                return 0.046875;
                            }
                            return 1.0;
                        }
                        if (features[30] <= 5.5) {
                            if (features[31] <= 1.5) {
                                if (features[2] <= 0.5) {
                                    if (features[35] <= 9415.0) {
                                        if (features[24] <= 2.5) {
                                            return 0.0;
                                        }
                                        return 0.0017605633802816902;
                                    }
                                    if (features[14] <= 1.0) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                return 0.5;
                            }
                            if (features[14] <= 3.5) {
                                if (features[9] <= 0.5428571552038193) {
                                    if (features[35] <= 8850.0) {
                                        return 0.8518518518518519;
                                    }
                                    return 0.0;
                                }
                                return 0.0;
                            }
                            if (features[29] <= 1.5) {
                                return 0.0;
                            }
                            if (features[16] <= 0.5) {
                                return 1.0;
                            }
                            return 0.2;
                        }
                        if (features[4] <= 0.5) {
                            if (features[32] <= -34.5) {
                                if (features[11] <= 0.0625) {
                                    if (features[5] <= 0.5) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[12] <= 0.2916666716337204) {
                                    return 0.9142857142857143;
                                }
                                return 1.0;
                            }
                            if (features[19] <= 0.5) {
                                if (features[23] <= 1.5) {
                                    return 0.14583333333333334;
                                }
                                return 0.8;
                            }
                            if (features[9] <= 0.9166666567325592) {
                                return 0.01184346035015448;
                            }
                            return 0.75;
                        }
                        if (features[23] <= 1.5) {
                            if (features[6] <= 28.5) {
                                if (features[9] <= 0.8901098966598511) {
                                    return 0.4484536082474227;
                                }
                                return 0.7213114754098361;
                            }
                            if (features[8] <= 0.5) {
                                return 0.2822269807280514;
                            }
                            return 0.6242424242424243;
                        }
                        if (features[6] <= 133.0) {
                            if (features[22] <= -1152.5) {
                                return 0.8282988871224165;
                            }
                            return 0.6153436334576452;
                        }
                        if (features[33] <= 4.5) {
                            return 0.6470588235294118;
                        }
                        return 0.30025445292620867;
                    }
                    if (features[6] <= 111.5) {
                        if (features[33] <= 4.5) {
                            if (features[22] <= -527.0) {
                                if (features[21] <= -1153.5) {
                                    return 0.0;
                                }
                                if (features[6] <= -33.5) {
                                    return 0.0;
                                }
                                if (features[17] <= 4.5194961785455234e-05) {
                                    if (features[35] <= 9211.5) {
                                        return 0.975;
                                    }
                                    return 0.6666666666666666;
                                }
                                if (features[17] <= 0.00011390982763259672) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[11] <= 0.5584415793418884) {
                            if (features[22] <= -1141.0) {
                                if (features[24] <= 1.5) {
                                    return 0.0;
                                }
                                if (features[30] <= 50.0) {
                                    if (features[24] <= 2.5) {
                                        return 0.24242424242424243;
                                    }
                                    return 0.8;
                                }
                                if (features[10] <= 0.08012820780277252) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[6] <= 0.5) {
                                if (features[18] <= 9.101835894398391e-05) {
                                    if (features[34] <= 2.5) {
                                        return 0.09090909090909091;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[0] <= 0.5) {
                                if (features[24] <= 7.0) {
                                    return 0.8;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        if (features[14] <= 3.5) {
                            return 1.0;
                        }
                        if (features[10] <= 0.1547619104385376) {
                            if (features[24] <= 3.5) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[22] <= -13.0) {
                        if (features[17] <= 0.0011887866421602666) {
                            if (features[6] <= 291.0) {
                                if (features[34] <= 8.0) {
                                    if (features[31] <= 2.5) {
                                        return 0.0;
                                    }
                                    if (features[12] <= 0.15625) {
                                        return 0.0;
                                    }
                                    return 0.75;
                                }
                                return 1.0;
                            }
                            if (features[15] <= 0.031022917479276657) {
                                if (features[11] <= 0.8285714387893677) {
                                    if (features[31] <= 2.5) {
                                        return 0.004181913225300575;
                                    }
                                    return 0.16666666666666666;
                                }
                                if (features[29] <= 1.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[30] <= 3.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[33] <= 26.0) {
                        if (features[33] <= 15.5) {
                            if (features[13] <= 278.5) {
                                if (features[23] <= 3.5) {
                                    if (features[8] <= 0.4166666716337204) {
                                        return 0.01783264746227709;
                                    }
                                    return 0.10526315789473684;
                                }
                                if (features[15] <= 0.00036202876071911305) {
                                    return 0.0967741935483871;
                                }
                                return 1.0;
                            }
                            if (features[18] <= 2.6052730390802026e-05) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[14] <= 1.5) {
                            if (features[27] <= 2.5) {
                                if (features[23] <= 2.5) {
                                    return 0.42857142857142855;
                                }
                                return 0.9523809523809523;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[9] <= 0.017241379246115685) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[18] <= 0.00017001743981381878) {
                    if (features[3] <= 0.5) {
                        if (features[15] <= 0.0005565179453697056) {
                            if (features[1] <= 0.5) {
                                if (features[22] <= -1153.5) {
                                    if (features[33] <= 8.5) {
                                        if (features[28] <= 4.5) {
                                            if (features[18] <= 1.1879309113282943e-05) {
                                                return 0.39125151883353587;
                                            }
                                            return 0.8192771084337349;
                                        }
                                        if (features[13] <= 31.5) {
                                            return 0.7889688249400479;
                                        }
                                        return 0.5921052631578947;
                                    }
                                    if (features[2] <= 0.5) {
                                        if (features[35] <= 8851.5) {
                                            return 0.22240164415736935;
                                        }
                                        return 0.6831275720164609;
                                    }
                                    if (features[28] <= 21.5) {
                                        return 0.9390243902439024;
                                    }
                                    return 0.5625;
                                }
                                if (features[28] <= 2.5) {
                                    if (features[17] <= 2.1282451598381158e-05) {
                                        if (features[38] <= 0.5) {
                                            return 0.009767655424785674;
                                        }
                                        return 0.09822140879440612;
                                    }
                                    if (features[33] <= 3.5) {
                                        return 0.39377289377289376;
                                    }
                                    return 0.09435657800143782;
                                }
                                if (features[33] <= 5.5) {
                                    if (features[19] <= 0.5) {
                                        return 0.4253731343283582;
                                    }
                                    return 0.14072739187418087;
                                }
                                if (features[4] <= 0.5) {
                                    return 0.049594497484857815;
                                }
                                return 0.41139240506329117;
                            }
                            if (features[22] <= -1101.5) {
                                if (features[23] <= 1.5) {
                                    if (features[33] <= 2.5) {
                                        if (features[34] <= 4.5) {
                                            return 0.6894273127753304;
                                        }
                                        return 0.2857142857142857;
                                    }
                                    if (features[32] <= 1.5) {
                                        return 0.3601864181091877;
                                    }
                                    return 0.558282208588957;
                                }
                                if (features[20] <= 0.07484999857842922) {
                                    if (features[11] <= 0.3134642243385315) {
                                        return 0.6468513853904282;
                                    }
                                    return 0.4685714285714286;
                                }
                                if (features[8] <= 0.800000011920929) {
                                    return 0.808641975308642;
                                }
                                return 0.3;
                            }
                            if (features[6] <= 173.0) {
                                if (features[12] <= 0.2291666716337204) {
                                    if (features[30] <= 190.0) {
                                        return 0.4;
                                    }
                                    return 0.8709677419354839;
                                }
                                if (features[6] <= 97.0) {
                                    return 0.02040816326530612;
                                }
                                return 1.0;
                            }
                            if (features[30] <= 29.0) {
                                if (features[16] <= 0.5) {
                                    return 0.041407867494824016;
                                }
                                return 0.16272469252601704;
                            }
                            if (features[30] <= 59.0) {
                                return 1.0;
                            }
                            return 0.4594594594594595;
                        }
                        if (features[36] <= 0.5) {
                            if (features[15] <= 0.005846642656251788) {
                                if (features[23] <= 1.5) {
                                    if (features[18] <= 3.4166253044531913e-06) {
                                        if (features[9] <= 0.5833333432674408) {
                                            return 0.3813387423935091;
                                        }
                                        return 0.65;
                                    }
                                    if (features[1] <= 0.5) {
                                        return 0.1554054054054054;
                                    }
                                    return 0.4084507042253521;
                                }
                                if (features[22] <= -1063.0) {
                                    if (features[30] <= 0.5) {
                                        return 0.8080808080808081;
                                    }
                                    return 0.5551894563426688;
                                }
                                if (features[4] <= 0.5) {
                                    return 0.10759493670886076;
                                }
                                return 0.7551020408163265;
                            }
                            if (features[32] <= 2.5) {
                                if (features[33] <= 10.5) {
                                    if (features[28] <= 1.5) {
                                        return 0.6856368563685636;
                                    }
                                    return 0.8495670995670995;
                                }
                                if (features[31] <= 2.5) {
                                    return 0.5042735042735043;
                                }
                                return 0.047619047619047616;
                            }
                            if (features[33] <= 8.5) {
                                if (features[0] <= 0.5) {
                                    return 0.8853658536585366;
                                }
                                return 0.0;
                            }
                            if (features[12] <= 0.8666666746139526) {
                                return 0.6784313725490196;
                            }
                            return 0.0;
                        }
                        if (features[9] <= 0.5470085740089417) {
                            if (features[27] <= 1.5) {
                                if (features[6] <= 5026.0) {
                                    if (features[19] <= 0.5) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[5] <= 0.5) {
                                    return 0.07049608355091384;
                                }
                                return 0.7142857142857143;
                            }
                            if (features[18] <= 9.769825965122436e-06) {
                                if (features[24] <= 4.5) {
                                    return 0.0;
                                }
                                return 0.8260869565217391;
                            }
                            if (features[33] <= 11.5) {
                                return 0.5;
                            }
                            return 0.0;
                        }
                        if (features[13] <= 23.0) {
                            if (features[6] <= 5010.0) {
                                return 0.0;
                            }
                            if (features[10] <= 0.2777777835726738) {
                                return 0.0;
                            }
                            return 0.8181818181818182;
                        }
                        if (features[34] <= 7.5) {
                            if (features[17] <= 0.0014041117974556983) {
                                return 0.6451612903225806;
                            }
                            return 0.16216216216216217;
                        }
                        if (features[10] <= 0.4188311696052551) {
                            return 0.16666666666666666;
                        }
                        return 0.0;
                    }
                    if (features[22] <= -1053.5) {
                        if (features[24] <= 1.5) {
                            if (features[34] <= 4.5) {
                                if (features[34] <= 3.5) {
                                    if (features[17] <= 3.274869595770724e-05) {
                                        if (features[37] <= 0.5) {
                                            return 0.44086021505376344;
                                        }
                                        return 0.06666666666666667;
                                    }
                                    if (features[10] <= 0.10555555671453476) {
                                        return 0.09113670505758638;
                                    }
                                    return 0.20437956204379562;
                                }
                                if (features[36] <= 0.5) {
                                    if (features[37] <= 0.5) {
                                        return 0.4852941176470588;
                                    }
                                    return 0.2767527675276753;
                                }
                                if (features[16] <= 0.5) {
                                    return 0.1232876712328767;
                                }
                                return 0.25;
                            }
                            if (features[36] <= 0.5) {
                                if (features[10] <= 0.3095238208770752) {
                                    if (features[13] <= 7.5) {
                                        return 0.86;
                                    }
                                    return 0.5682382133995038;
                                }
                                if (features[12] <= 0.5000000149011612) {
                                    return 0.2553191489361702;
                                }
                                return 1.0;
                            }
                            if (features[17] <= 0.9334515631198883) {
                                if (features[34] <= 12.0) {
                                    return 0.24107142857142858;
                                }
                                return 0.6;
                            }
                            return 1.0;
                        }
                        if (features[17] <= 1.426990024810948e-06) {
                            if (features[20] <= 9.999999747378752e-05) {
                                if (features[24] <= 2.5) {
                                    if (features[9] <= 0.25) {
                                        return 0.8213077790304397;
                                    }
                                    return 0.2383177570093458;
                                }
                                if (features[14] <= 1.5) {
                                    return 0.7136645962732919;
                                }
                                return 0.4354918437963421;
                            }
                            if (features[32] <= 1.5) {
                                if (features[24] <= 4.5) {
                                    return 0.6;
                                }
                                return 0.9891696750902527;
                            }
                            if (features[10] <= 0.2361111119389534) {
                                return 0.7776210625293841;
                            }
                            return 0.36666666666666664;
                        }
                        if (features[36] <= 0.5) {
                            if (features[19] <= 0.5) {
                                if (features[11] <= 0.7321428656578064) {
                                    return 0.7949609035621199;
                                }
                                return 0.48148148148148145;
                            }
                            if (features[17] <= 0.21269060671329498) {
                                return 0.9053968253968254;
                            }
                            return 0.7431192660550459;
                        }
                        if (features[11] <= 0.22649572789669037) {
                            if (features[13] <= 35.0) {
                                return 0.8421052631578947;
                            }
                            return 0.2411764705882353;
                        }
                        if (features[22] <= -1153.5) {
                            return 0.9583333333333334;
                        }
                        return 0.6761904761904762;
                    }
                    if (features[4] <= 0.5) {
                        if (features[22] <= -526.5) {
                            if (features[30] <= 29.5) {
                                if (features[39] <= 0.5) {
                                    if (features[32] <= 3.5) {
                                        return 0.10654784967067028;
                                    }
                                    return 0.047097707085312954;
                                }
                                return 1.0;
                            }
                            if (features[14] <= 1.5) {
                                return 1.0;
                            }
                            if (features[30] <= 85.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[13] <= 23.5) {
                            if (features[24] <= 5.0) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[21] <= -500.5) {
                        return 0.0;
                    }
                    if (features[15] <= 0.0010055510210804641) {
                        if (features[17] <= 0.00016814455739222467) {
                            if (features[18] <= 3.749863935809117e-06) {
                                return 0.29411764705882354;
                            }
                            return 0.7792207792207793;
                        }
                        if (features[30] <= 215.0) {
                            return 0.125;
                        }
                        return 0.5806451612903226;
                    }
                    if (features[17] <= 0.9336641132831573) {
                        if (features[18] <= 0.00012689283903455362) {
                            return 0.9523809523809523;
                        }
                        return 0.6666666666666666;
                    }
                    return 0.0;
                }
                if (features[23] <= 1.5) {
                    if (features[33] <= 2.5) {
                        if (features[30] <= 0.5) {
                            if (features[34] <= 1.5) {
                                if (features[13] <= 14.5) {
                                    if (features[17] <= 3.1113875593291596e-05) {
                                        return 0.0;
                                    }
                                    if (features[18] <= 0.00039080719579942524) {
                                        return 0.0;
                                    }
                                    return 0.8;
                                }
                                if (features[22] <= -1102.0) {
                                    if (features[13] <= 60.5) {
                                        return 0.9812792511700468;
                                    }
                                    return 0.8823529411764706;
                                }
                                if (features[17] <= 0.12679774314165115) {
                                    return 0.5;
                                }
                                return 1.0;
                            }
                            if (features[17] <= 0.00020893818145850673) {
                                if (features[18] <= 0.005095599917694926) {
                                    if (features[18] <= 0.0028457007138058543) {
                                        return 0.07058823529411765;
                                    }
                                    return 0.4166666666666667;
                                }
                                if (features[13] <= 5.0) {
                                    return 0.0;
                                }
                                return 0.9615384615384616;
                            }
                            if (features[34] <= 5.5) {
                                if (features[18] <= 0.010282753501087427) {
                                    return 0.7625;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[22] <= -1152.5) {
                            if (features[13] <= 11.5) {
                                if (features[13] <= 4.5) {
                                    if (features[7] <= 0.5) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[13] <= 7.0) {
                                    return 0.8571428571428571;
                                }
                                return 0.42105263157894735;
                            }
                            if (features[13] <= 45.0) {
                                if (features[34] <= 9.5) {
                                    return 0.03409090909090909;
                                }
                                return 1.0;
                            }
                            if (features[37] <= 0.5) {
                                return 0.02040816326530612;
                            }
                            return 0.6428571428571429;
                        }
                        if (features[18] <= 0.0007311064109671861) {
                            if (features[22] <= -1102.5) {
                                if (features[15] <= 0.04206887725740671) {
                                    return 0.05732484076433121;
                                }
                                return 1.0;
                            }
                            if (features[36] <= 0.5) {
                                return 1.0;
                            }
                            return 0.2631578947368421;
                        }
                        if (features[37] <= 0.5) {
                            if (features[18] <= 0.011632843874394894) {
                                return 0.41732283464566927;
                            }
                            return 0.16129032258064516;
                        }
                        if (features[1] <= 0.5) {
                            return 0.5365853658536586;
                        }
                        return 0.9545454545454546;
                    }
                    if (features[15] <= 0.0027819237438961864) {
                        if (features[22] <= -1151.5) {
                            if (features[17] <= 0.0007970069127622992) {
                                if (features[1] <= 0.5) {
                                    if (features[18] <= 0.004111322108656168) {
                                        return 0.14844576020300274;
                                    }
                                    return 0.3323795898903195;
                                }
                                if (features[33] <= 5.5) {
                                    return 0.5808510638297872;
                                }
                                return 0.3133514986376022;
                            }
                            if (features[17] <= 0.02497523371130228) {
                                if (features[33] <= 3.5) {
                                    return 0.6165413533834586;
                                }
                                return 0.32934131736526945;
                            }
                            if (features[9] <= 0.8375000059604645) {
                                return 0.6339285714285714;
                            }
                            return 1.0;
                        }
                        if (features[4] <= 0.5) {
                            if (features[34] <= 1.5) {
                                if (features[18] <= 0.0040072157280519605) {
                                    return 0.07336956521739131;
                                }
                                return 0.3582089552238806;
                            }
                            if (features[12] <= 0.875) {
                                return 0.027589796980739198;
                            }
                            return 0.7142857142857143;
                        }
                        if (features[28] <= 1.5) {
                            if (features[14] <= 1.5) {
                                return 0.37735849056603776;
                            }
                            return 0.19170984455958548;
                        }
                        if (features[13] <= 8.0) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.04369199462234974) {
                        if (features[22] <= -1102.0) {
                            if (features[17] <= 0.0002235903375549242) {
                                if (features[1] <= 0.5) {
                                    return 0.31297709923664124;
                                }
                                return 0.6111111111111112;
                            }
                            if (features[38] <= 0.5) {
                                return 0.6004784688995215;
                            }
                            return 0.3010752688172043;
                        }
                        if (features[6] <= 98.5) {
                            if (features[17] <= 0.00042113297968171537) {
                                return 0.18181818181818182;
                            }
                            return 0.725;
                        }
                        if (features[15] <= 0.028575828298926353) {
                            return 0.10303030303030303;
                        }
                        return 0.5;
                    }
                    if (features[36] <= 0.5) {
                        if (features[15] <= 0.1423105001449585) {
                            if (features[17] <= 0.0007414335268549621) {
                                return 0.5025125628140703;
                            }
                            return 0.7990867579908676;
                        }
                        if (features[38] <= 0.5) {
                            return 0.8996865203761756;
                        }
                        return 0.7272727272727273;
                    }
                    if (features[7] <= 0.5) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[22] <= -1145.5) {
                    if (features[15] <= 0.00018179599283030257) {
                        if (features[33] <= 5.5) {
                            if (features[37] <= 0.5) {
                                if (features[38] <= 0.5) {
                                    if (features[13] <= 19.5) {
                                        return 0.7329376854599406;
                                    }
                                    return 0.8930293730819816;
                                }
                                if (features[9] <= 0.7083333432674408) {
                                    return 0.5364238410596026;
                                }
                                return 0.09375;
                            }
                            if (features[33] <= 3.5) {
                                if (features[18] <= 0.0006923707551322877) {
                                    return 0.7073170731707317;
                                }
                                return 0.9644268774703557;
                            }
                            if (features[30] <= 5.5) {
                                return 0.3813495072024261;
                            }
                            return 0.7070063694267515;
                        }
                        if (features[24] <= 2.5) {
                            if (features[18] <= 0.000494104519020766) {
                                if (features[33] <= 7.5) {
                                    return 0.23015873015873015;
                                }
                                return 0.09854014598540146;
                            }
                            if (features[33] <= 8.5) {
                                return 0.3658181818181818;
                            }
                            return 0.15246636771300448;
                        }
                        if (features[30] <= 0.5) {
                            if (features[13] <= 9.5) {
                                return 0.8663967611336032;
                            }
                            return 0.603671706263499;
                        }
                        if (features[32] <= 6.5) {
                            return 0.43981745579007414;
                        }
                        return 0.6575875486381323;
                    }
                    if (features[37] <= 0.5) {
                        if (features[17] <= 0.00011599248318816535) {
                            if (features[33] <= 5.5) {
                                if (features[30] <= 0.5) {
                                    return 0.8966480446927374;
                                }
                                return 0.7563636363636363;
                            }
                            if (features[24] <= 4.5) {
                                return 0.39776951672862454;
                            }
                            return 0.7391304347826086;
                        }
                        if (features[33] <= 26.5) {
                            if (features[38] <= 0.5) {
                                return 0.9037227214377407;
                            }
                            return 0.6111111111111112;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.0014475826756097376) {
                        if (features[23] <= 6.5) {
                            if (features[33] <= 3.5) {
                                return 0.9074074074074074;
                            }
                            return 0.33568904593639576;
                        }
                        if (features[35] <= 4269.5) {
                            return 0.9642857142857143;
                        }
                        return 0.0;
                    }
                    if (features[17] <= 0.0005674683779943734) {
                        if (features[20] <= 0.0009000000136438757) {
                            return 0.6136363636363636;
                        }
                        return 0.8515850144092219;
                    }
                    if (features[30] <= 5.5) {
                        return 0.2626582278481013;
                    }
                    return 0.7089552238805971;
                }
                if (features[4] <= 0.5) {
                    if (features[22] <= -1063.0) {
                        if (features[33] <= 2.5) {
                            if (features[17] <= 0.0006313255871646106) {
                                if (features[18] <= 0.0002425355341983959) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 28.5) {
                            if (features[28] <= 1.5) {
                                return 0.0;
                            }
                            return 0.19117647058823528;
                        }
                        if (features[15] <= 1.4672437828266993e-05) {
                            return 0.4626865671641791;
                        }
                        return 0.19736842105263158;
                    }
                    if (features[20] <= 0.056749999028397724) {
                        if (features[33] <= 3.5) {
                            if (features[17] <= 5.1262968554510735e-05) {
                                return 0.6;
                            }
                            return 0.22602739726027396;
                        }
                        if (features[29] <= 2.5) {
                            return 0.05857313127873318;
                        }
                        return 0.17048853439680958;
                    }
                    if (features[11] <= 0.2777777835726738) {
                        if (features[18] <= 0.000533424667082727) {
                            return 0.0;
                        }
                        return 0.9166666666666666;
                    }
                    if (features[9] <= 0.7222222238779068) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[17] <= 4.561973219097126e-05) {
                    if (features[22] <= -1106.5) {
                        return 0.0;
                    }
                    if (features[33] <= 12.5) {
                        if (features[9] <= 0.18333333730697632) {
                            return 0.6938775510204082;
                        }
                        return 1.0;
                    }
                    if (features[28] <= 11.5) {
                        return 0.34210526315789475;
                    }
                    return 1.0;
                }
                if (features[6] <= 337.5) {
                    if (features[17] <= 0.0007910145213827491) {
                        if (features[6] <= 271.5) {
                            return 0.39444444444444443;
                        }
                        return 1.0;
                    }
                    if (features[18] <= 0.007847038330510259) {
                        return 0.60625;
                    }
                    return 0.9433962264150944;
                }
                if (features[32] <= 1.5) {
                    if (features[1] <= 0.5) {
                        return 0.2857142857142857;
                    }
                    return 0.9375;
                }
                if (features[14] <= 0.5) {
                    return 0.8148148148148148;
                }
                return 0.16236162361623616;
            }
            if (features[27] <= 0.875) {
                if (features[15] <= 0.43919089436531067) {
                    if (features[0] <= 0.5) {
                        if (features[18] <= 0.2191080003976822) {
                            if (features[15] <= 0.1781279742717743) {
                                if (features[8] <= 0.48076923191547394) {
                                    if (features[21] <= -1152.5) {
                                        if (features[13] <= 53.0) {
                                            return 1.0;
                                        }
                                        return 0.0;
                                    }
                                    if (features[3] <= 0.5) {
                                        if (features[33] <= 5.5) {
                                            if (features[22] <= -1146.5) {
                                                return 0.45;
                                            }
                                            return 0.06336173508907823;
                                        }
                                        if (features[9] <= 0.8990384638309479) {
                                            return 0.03462210027438264;
                                        }
                                        return 0.8181818181818182;
                                    }
                                    return 1.0;
                                }
                                if (features[33] <= 4.5) {
                                    if (features[18] <= 0.03775339759886265) {
                                        if (features[6] <= 7.5) {
                                            return 1.0;
                                        }
                                        if (features[10] <= 0.1614583358168602) {
                                            return 0.2;
                                        }
                                        return 0.0;
                                    }
                                    if (features[6] <= 5243.5) {
                                        if (features[31] <= 1.0) {
                                            return 0.0;
                                        }
                                        return 1.0;
                                    }
                                    if (features[15] <= 0.0302986903116107) {
                                        return 0.8055555555555556;
                                    }
                                    return 0.48;
                                }
                                if (features[21] <= -1045.5) {
                                    if (features[33] <= 19.5) {
                                        if (features[30] <= 3.0) {
                                            return 0.0;
                                        }
                                        return 0.9411764705882353;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 0.18765096366405487) {
                                    if (features[17] <= 0.001697411178611219) {
                                        return 0.10661764705882353;
                                    }
                                    return 0.3333333333333333;
                                }
                                if (features[15] <= 0.15882909297943115) {
                                    return 0.26666666666666666;
                                }
                                return 0.7;
                            }
                            if (features[33] <= 5.5) {
                                if (features[12] <= 0.2361111119389534) {
                                    if (features[15] <= 0.18771656602621078) {
                                        if (features[35] <= 3671.5) {
                                            if (features[17] <= 0.00015855429955990985) {
                                                return 0.14285714285714285;
                                            }
                                            return 0.7619047619047619;
                                        }
                                        return 0.0;
                                    }
                                    if (features[15] <= 0.33429937064647675) {
                                        if (features[10] <= 0.4166666716337204) {
                                            return 0.16544117647058823;
                                        }
                                        return 1.0;
                                    }
                                    if (features[13] <= 38.5) {
                                        return 0.23076923076923078;
                                    }
                                    return 0.7857142857142857;
                                }
                                if (features[15] <= 0.20692311227321625) {
                                    return 0.0;
                                }
                                if (features[17] <= 0.0012740984093397856) {
                                    if (features[18] <= 0.1293315887451172) {
                                        return 0.8666666666666667;
                                    }
                                    return 0.25;
                                }
                                return 0.0;
                            }
                            if (features[14] <= 8.5) {
                                if (features[15] <= 0.3319709300994873) {
                                    if (features[10] <= 0.27619048953056335) {
                                        if (features[21] <= -500.5) {
                                            return 0.75;
                                        }
                                        return 0.07575757575757576;
                                    }
                                    if (features[5] <= 0.5) {
                                        return 0.0;
                                    }
                                    return 0.75;
                                }
                                if (features[17] <= 0.024728318210691214) {
                                    if (features[33] <= 11.5) {
                                        return 0.26436781609195403;
                                    }
                                    return 0.1111111111111111;
                                }
                                return 1.0;
                            }
                            return 0.75;
                        }
                        if (features[18] <= 0.7350456714630127) {
                            if (features[23] <= 0.9166666865348816) {
                                if (features[9] <= 0.28285714983940125) {
                                    if (features[33] <= 6.5) {
                                        if (features[22] <= -1102.0) {
                                            return 1.0;
                                        }
                                        if (features[15] <= 0.3597869873046875) {
                                            return 0.21511627906976744;
                                        }
                                        return 0.38333333333333336;
                                    }
                                    if (features[18] <= 0.21970468759536743) {
                                        if (features[33] <= 12.5) {
                                            return 0.0;
                                        }
                                        return 1.0;
                                    }
                                    if (features[31] <= 2.5) {
                                        return 0.10621147463252727;
                                    }
                                    return 0.56;
                                }
                                if (features[6] <= 106.5) {
                                    if (features[29] <= 1.5) {
                                        if (features[17] <= 5.0526063205325045e-05) {
                                            return 1.0;
                                        }
                                        return 0.125;
                                    }
                                    if (features[12] <= 0.21111111342906952) {
                                        return 1.0;
                                    }
                                    return 0.6666666666666666;
                                }
                                if (features[30] <= 0.5) {
                                    if (features[10] <= 0.3132798671722412) {
                                        return 0.7307692307692307;
                                    }
                                    return 0.0;
                                }
                                if (features[33] <= 12.5) {
                                    return 0.32802547770700635;
                                }
                                return 0.15286624203821655;
                            }
                            if (features[33] <= 29.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[36] <= 0.5) {
                            if (features[18] <= 0.84721839427948) {
                                if (features[9] <= 0.7916666567325592) {
                                    if (features[17] <= 0.0021621747873723507) {
                                        if (features[21] <= -0.5) {
                                            return 0.9;
                                        }
                                        return 0.39928057553956836;
                                    }
                                    return 1.0;
                                }
                                if (features[18] <= 0.7634088099002838) {
                                    return 0.0;
                                }
                                if (features[10] <= 0.45000000298023224) {
                                    return 1.0;
                                }
                                return 0.8;
                            }
                            if (features[13] <= 8.5) {
                                return 0.0;
                            }
                            if (features[15] <= 0.0003204619570169598) {
                                if (features[12] <= 0.009999999776482582) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[17] <= 0.0004961844388162717) {
                            if (features[21] <= -0.5) {
                                return 1.0;
                            }
                            if (features[34] <= 1.5) {
                                if (features[30] <= 3.0) {
                                    return 0.0;
                                }
                                return 0.375;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.7769205868244171) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[25] <= 0.02638888917863369) {
                        if (features[24] <= 0.5) {
                            if (features[10] <= 0.05525793693959713) {
                                if (features[35] <= 4426.5) {
                                    return 0.5;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 117.5) {
                            if (features[18] <= 0.7511538863182068) {
                                if (features[34] <= 9.5) {
                                    if (features[2] <= 0.5) {
                                        if (features[32] <= 1.5) {
                                            return 0.0004675081813931744;
                                        }
                                        return 0.002397743300423131;
                                    }
                                    if (features[30] <= 565.0) {
                                        return 0.025510204081632654;
                                    }
                                    return 1.0;
                                }
                                if (features[35] <= 9452.0) {
                                    if (features[18] <= 0.5875343382358551) {
                                        return 0.0;
                                    }
                                    return 0.25;
                                }
                                if (features[15] <= 0.22020743042230606) {
                                    return 0.0;
                                }
                                return 0.875;
                            }
                            if (features[18] <= 0.7757636904716492) {
                                return 1.0;
                            }
                            if (features[12] <= 0.12763158231973648) {
                                return 0.0;
                            }
                            if (features[12] <= 0.15192308276891708) {
                                return 1.0;
                            }
                            return 0.08;
                        }
                        if (features[13] <= 118.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.23830477893352509) {
                        if (features[13] <= 30.5) {
                            if (features[8] <= 0.4166666716337204) {
                                if (features[22] <= -1176.0) {
                                    return 1.0;
                                }
                                if (features[17] <= 0.5466916263103485) {
                                    if (features[21] <= -1177.5) {
                                        return 0.6666666666666666;
                                    }
                                    return 0.01892974153622133;
                                }
                                return 1.0;
                            }
                            if (features[21] <= -500.5) {
                                if (features[18] <= 0.03605021722614765) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[9] <= 0.49193547666072845) {
                            if (features[14] <= 4.5) {
                                if (features[18] <= 0.8006365299224854) {
                                    if (features[21] <= -995.5) {
                                        return 0.3333333333333333;
                                    }
                                    return 0.04036697247706422;
                                }
                                return 1.0;
                            }
                            if (features[30] <= 300.0) {
                                if (features[26] <= 0.1458333358168602) {
                                    return 0.0;
                                }
                                return 0.3181818181818182;
                            }
                            if (features[9] <= 0.0555555559694767) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[13] <= 38.5) {
                            if (features[13] <= 34.5) {
                                if (features[34] <= 1.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[33] <= 16.0) {
                                return 0.0;
                            }
                            return 0.8095238095238095;
                        }
                        if (features[23] <= 2.375) {
                            if (features[13] <= 61.0) {
                                return 0.36;
                            }
                            return 0.1;
                        }
                        return 0.0;
                    }
                    if (features[25] <= 0.06458333507180214) {
                        if (features[12] <= 0.11388889327645302) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[30] <= 2.5) {
                        if (features[33] <= 8.5) {
                            if (features[33] <= 7.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[6] <= 429.0) {
                        if (features[15] <= 0.4200019985437393) {
                            if (features[2] <= 0.5) {
                                return 0.0;
                            }
                            return 0.3333333333333333;
                        }
                        if (features[15] <= 0.42494064569473267) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[33] <= 12.5) {
                        if (features[1] <= 0.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.11996769160032272) {
                        return 0.9;
                    }
                    return 0.12121212121212122;
                }
                if (features[24] <= 0.5) {
                    if (features[33] <= 6.5) {
                        if (features[15] <= 0.46649929881095886) {
                            if (features[15] <= 0.4446880966424942) {
                                return 1.0;
                            }
                            if (features[12] <= 0.30000001192092896) {
                                if (features[13] <= 14.5) {
                                    return 1.0;
                                }
                                if (features[14] <= 1.0) {
                                    return 1.0;
                                }
                                if (features[18] <= 0.8033720254898071) {
                                    return 0.05263157894736842;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 98.0) {
                            if (features[6] <= 77.5) {
                                if (features[17] <= 0.0006348711322061718) {
                                    return 1.0;
                                }
                                if (features[34] <= 4.0) {
                                    if (features[18] <= 0.8065529763698578) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            if (features[15] <= 0.47965866327285767) {
                                if (features[18] <= 0.7534926533699036) {
                                    if (features[2] <= 0.5) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                return 0.3333333333333333;
                            }
                            if (features[6] <= 600.0) {
                                return 1.0;
                            }
                            if (features[13] <= 13.5) {
                                return 0.375;
                            }
                            return 0.6639676113360324;
                        }
                        if (features[11] <= 0.1666666716337204) {
                            return 0.0;
                        }
                        return 0.5;
                    }
                    if (features[12] <= 0.2434343472123146) {
                        if (features[10] <= 0.36944444477558136) {
                            if (features[35] <= 2430.0) {
                                if (features[18] <= 0.6141863167285919) {
                                    if (features[18] <= 0.038890475407242775) {
                                        return 1.0;
                                    }
                                    if (features[18] <= 0.22335276752710342) {
                                        return 0.07407407407407407;
                                    }
                                    return 0.29896907216494845;
                                }
                                if (features[10] <= 0.0446428582072258) {
                                    if (features[15] <= 0.7355250120162964) {
                                        return 0.35;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            if (features[35] <= 9306.5) {
                                if (features[15] <= 0.4453762173652649) {
                                    if (features[17] <= 0.0006191862048581243) {
                                        return 0.5;
                                    }
                                    return 0.0;
                                }
                                if (features[33] <= 11.5) {
                                    return 1.0;
                                }
                                return 0.7;
                            }
                            if (features[11] <= 0.24285715073347092) {
                                if (features[5] <= 0.5) {
                                    return 0.06666666666666667;
                                }
                                return 0.3333333333333333;
                            }
                            return 1.0;
                        }
                        if (features[4] <= 0.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[12] <= 0.29398147761821747) {
                        if (features[10] <= 0.057692307978868484) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.4486218988895416) {
                        return 1.0;
                    }
                    if (features[33] <= 12.5) {
                        if (features[38] <= 0.5) {
                            return 0.0;
                        }
                        if (features[10] <= 0.1101190485060215) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[0] <= 0.5) {
                    if (features[34] <= 2.5) {
                        return 1.0;
                    }
                    if (features[9] <= 0.27380952425301075) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[12] <= 0.5000000149011612) {
                    return 0.0;
                }
                return 0.5;
            }
            if (features[33] <= 8.5) {
                if (features[38] <= 0.5) {
                    if (features[36] <= 0.5) {
                        if (features[23] <= 1.5) {
                            if (features[15] <= 0.04016052559018135) {
                                if (features[26] <= 0.75) {
                                    if (features[18] <= 0.12399947643280029) {
                                        if (features[10] <= 0.45238097012043) {
                                            if (features[14] <= 1.5) {
                                                return 0.3333333333333333;
                                            }
                                            return 0.013157894736842105;
                                        }
                                        return 1.0;
                                    }
                                    if (features[17] <= 0.00022672535851597786) {
                                        if (features[10] <= 0.1666666716337204) {
                                            return 0.9230769230769231;
                                        }
                                        return 0.0;
                                    }
                                    if (features[13] <= 26.5) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 0.1500251740217209) {
                                    if (features[33] <= 5.5) {
                                        if (features[1] <= 0.5) {
                                            return 0.6002143622722401;
                                        }
                                        return 0.7850678733031674;
                                    }
                                    if (features[9] <= 0.2678571492433548) {
                                        return 0.38082191780821917;
                                    }
                                    return 0.7966101694915254;
                                }
                                if (features[33] <= 5.5) {
                                    if (features[34] <= 1.5) {
                                        return 0.930379746835443;
                                    }
                                    return 0.7837338262476895;
                                }
                                if (features[33] <= 7.5) {
                                    return 0.6016806722689075;
                                }
                                return 0.8647058823529412;
                            }
                            if (features[26] <= 0.75) {
                                if (features[11] <= 0.3095238208770752) {
                                    if (features[18] <= 0.6064214408397675) {
                                        if (features[21] <= -1177.5) {
                                            return 1.0;
                                        }
                                        return 0.16822429906542055;
                                    }
                                    return 1.0;
                                }
                                if (features[18] <= 0.08085444197058678) {
                                    if (features[17] <= 0.04829728836193681) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[6] <= 30.0) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[18] <= 0.10371522977948189) {
                                if (features[33] <= 4.5) {
                                    if (features[22] <= -1052.5) {
                                        return 0.8512160228898427;
                                    }
                                    return 0.5217391304347826;
                                }
                                if (features[15] <= 0.3104113042354584) {
                                    return 0.6020408163265306;
                                }
                                return 0.8764044943820225;
                            }
                            if (features[37] <= 0.5) {
                                if (features[12] <= 0.03645833395421505) {
                                    return 0.9044854881266491;
                                }
                                return 0.7967914438502673;
                            }
                            if (features[13] <= 41.5) {
                                return 0.8076923076923077;
                            }
                            return 0.3055555555555556;
                        }
                        if (features[22] <= -1053.5) {
                            if (features[30] <= 0.5) {
                                if (features[17] <= 9.732380931382068e-05) {
                                    if (features[33] <= 5.5) {
                                        if (features[17] <= 9.711099846754223e-05) {
                                            return 0.9415845198977729;
                                        }
                                        return 0.0;
                                    }
                                    if (features[24] <= 4.5) {
                                        return 0.6722446624350836;
                                    }
                                    return 0.9759036144578314;
                                }
                                if (features[25] <= 0.75) {
                                    if (features[10] <= 0.1339285746216774) {
                                        return 0.18181818181818182;
                                    }
                                    return 1.0;
                                }
                                if (features[15] <= 1.8340170754527207e-05) {
                                    return 0.3333333333333333;
                                }
                                return 0.9677089022392136;
                            }
                            if (features[20] <= 9.999999747378752e-05) {
                                if (features[29] <= 1.0) {
                                    if (features[13] <= 24.5) {
                                        return 0.6806903991370011;
                                    }
                                    return 0.40982286634460546;
                                }
                                if (features[26] <= 0.75) {
                                    return 0.39285714285714285;
                                }
                                return 0.8903743315508021;
                            }
                            if (features[26] <= 0.75) {
                                if (features[10] <= 0.11964285746216774) {
                                    return 0.8041237113402062;
                                }
                                return 0.17592592592592593;
                            }
                            if (features[37] <= 0.5) {
                                return 0.9570121951219512;
                            }
                            return 0.8586175942549371;
                        }
                        if (features[4] <= 0.5) {
                            if (features[18] <= 0.41646599769592285) {
                                if (features[28] <= 2.5) {
                                    if (features[34] <= 2.5) {
                                        return 0.527027027027027;
                                    }
                                    return 0.26373626373626374;
                                }
                                if (features[18] <= 0.01801241934299469) {
                                    return 1.0;
                                }
                                return 0.10771470160116449;
                            }
                            if (features[17] <= 6.766128535673488e-06) {
                                if (features[32] <= -6855.5) {
                                    return 0.0;
                                }
                                return 0.8156028368794326;
                            }
                            if (features[17] <= 0.0016028305399231613) {
                                return 0.2808988764044944;
                            }
                            return 0.8048780487804879;
                        }
                        if (features[12] <= 0.0892857164144516) {
                            if (features[25] <= 0.75) {
                                if (features[30] <= 340.0) {
                                    return 0.14285714285714285;
                                }
                                return 1.0;
                            }
                            if (features[17] <= 6.292094985838048e-05) {
                                return 0.7222222222222222;
                            }
                            return 0.950530035335689;
                        }
                        if (features[13] <= 19.0) {
                            if (features[17] <= 0.00014082904817769304) {
                                return 0.0;
                            }
                            return 0.9642857142857143;
                        }
                        if (features[35] <= 8070.0) {
                            return 0.4;
                        }
                        return 0.8095238095238095;
                    }
                    if (features[30] <= 7.5) {
                        if (features[17] <= 0.00013828877854393795) {
                            if (features[20] <= 0.00765000012688688) {
                                if (features[2] <= 0.5) {
                                    if (features[14] <= 5.5) {
                                        if (features[22] <= -1127.5) {
                                            return 0.7575757575757576;
                                        }
                                        return 0.24242424242424243;
                                    }
                                    return 1.0;
                                }
                                if (features[35] <= 8314.0) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[12] <= 0.0729166679084301) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[22] <= -1127.5) {
                            if (features[14] <= 1.5) {
                                return 1.0;
                            }
                            if (features[18] <= 0.40707532316446304) {
                                if (features[17] <= 0.0003614546367316507) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[13] <= 41.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[33] <= 3.5) {
                            if (features[33] <= 2.5) {
                                return 0.0;
                            }
                            if (features[10] <= 0.125) {
                                return 0.7454545454545455;
                            }
                            return 0.0;
                        }
                        if (features[33] <= 6.5) {
                            if (features[35] <= 868.0) {
                                return 0.09069493521790342;
                            }
                            return 0.22;
                        }
                        if (features[26] <= 0.75) {
                            return 0.25;
                        }
                        return 0.032448377581120944;
                    }
                    if (features[29] <= 2.5) {
                        if (features[18] <= 0.1566144973039627) {
                            if (features[33] <= 4.5) {
                                if (features[17] <= 4.741583688883111e-05) {
                                    if (features[24] <= 2.0) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            if (features[13] <= 55.0) {
                                if (features[17] <= 0.0017551801283843815) {
                                    return 0.12790697674418605;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[10] <= 0.1495535746216774) {
                            if (features[18] <= 0.3334069848060608) {
                                if (features[17] <= 0.00090105997514911) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[35] <= 3940.5) {
                            if (features[9] <= 0.32500000298023224) {
                                return 0.0;
                            }
                            return 0.8947368421052632;
                        }
                        if (features[32] <= 3.5) {
                            return 0.5454545454545454;
                        }
                        return 0.3076923076923077;
                    }
                    if (features[11] <= 0.0714285746216774) {
                        if (features[30] <= 12.5) {
                            if (features[9] <= 0.5625) {
                                return 1.0;
                            }
                            if (features[17] <= 4.0322582208318636e-05) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.35506245493888855) {
                            if (features[32] <= 6.5) {
                                return 0.10810810810810811;
                            }
                            return 0.6666666666666666;
                        }
                        if (features[30] <= 68.5) {
                            return 0.3333333333333333;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.5423208326101303) {
                        if (features[9] <= 0.6458333432674408) {
                            if (features[18] <= 0.8085877597332001) {
                                return 0.06060606060606061;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 6.5) {
                            return 0.8181818181818182;
                        }
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[26] <= 0.8333333432674408) {
                    if (features[15] <= 0.4047859311103821) {
                        if (features[30] <= 16.5) {
                            if (features[18] <= 0.16107958555221558) {
                                if (features[13] <= 15.5) {
                                    if (features[34] <= 6.5) {
                                        if (features[35] <= 9430.5) {
                                            return 0.42857142857142855;
                                        }
                                        return 0.9;
                                    }
                                    if (features[32] <= 3.5) {
                                        return 0.0;
                                    }
                                    return 0.21428571428571427;
                                }
                                if (features[21] <= -501.0) {
                                    if (features[12] <= 0.035119048319756985) {
                                        return 0.25;
                                    }
                                    return 1.0;
                                }
                                if (features[35] <= 9544.0) {
                                    return 0.15075757575757576;
                                }
                                return 1.0;
                            }
                            if (features[10] <= 0.06904762238264084) {
                                if (features[14] <= 2.5) {
                                    if (features[15] <= 0.0010263090953230858) {
                                        return 0.3870967741935484;
                                    }
                                    return 0.1;
                                }
                                if (features[12] <= 0.06458333507180214) {
                                    return 0.6197183098591549;
                                }
                                return 0.2459016393442623;
                            }
                            if (features[17] <= 0.00019429252279223874) {
                                if (features[10] <= 0.1815476194024086) {
                                    return 0.9333333333333333;
                                }
                                return 0.48936170212765956;
                            }
                            if (features[14] <= 5.0) {
                                return 0.2;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 21.5) {
                            if (features[14] <= 2.5) {
                                return 0.0;
                            }
                            if (features[6] <= 17.5) {
                                if (features[17] <= 9.482385576120578e-05) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[10] <= 0.2678571492433548) {
                            if (features[1] <= 0.5) {
                                if (features[6] <= 67.5) {
                                    return 0.14893617021276595;
                                }
                                return 0.03317535545023697;
                            }
                            if (features[33] <= 7.5) {
                                return 0.5333333333333333;
                            }
                            return 0.0;
                        }
                        if (features[9] <= 0.5857143104076385) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[35] <= 9257.0) {
                        if (features[14] <= 1.0) {
                            return 0.0;
                        }
                        if (features[13] <= 27.0) {
                            if (features[35] <= 8631.0) {
                                return 1.0;
                            }
                            if (features[10] <= 0.0416666679084301) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[9] <= 0.30000000447034836) {
                            if (features[10] <= 0.04062500037252903) {
                                return 0.5;
                            }
                            return 0.0;
                        }
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[18] <= 0.24847795069217682) {
                    if (features[33] <= 2.5) {
                        if (features[22] <= -1152.5) {
                            if (features[15] <= 0.17449286580085754) {
                                if (features[17] <= 0.00028040495089953765) {
                                    return 1.0;
                                }
                                if (features[18] <= 0.06891471520066261) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[14] <= 3.5) {
                            if (features[13] <= 58.5) {
                                if (features[10] <= 0.125) {
                                    return 0.016129032258064516;
                                }
                                return 0.5;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.03336309641599655) {
                            return 0.5;
                        }
                        return 1.0;
                    }
                    if (features[28] <= 1.5) {
                        if (features[15] <= 0.13657549023628235) {
                            if (features[28] <= 0.5) {
                                return 0.0;
                            }
                            if (features[10] <= 0.03229166753590107) {
                                return 0.4884726224783862;
                            }
                            return 0.6690647482014388;
                        }
                        if (features[30] <= 78.5) {
                            if (features[10] <= 0.03750000149011612) {
                                return 0.803921568627451;
                            }
                            return 0.5;
                        }
                        if (features[13] <= 17.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[29] <= 1.0) {
                        if (features[13] <= 54.5) {
                            if (features[30] <= 15.5) {
                                return 0.7367109634551495;
                            }
                            return 0.27586206896551724;
                        }
                        if (features[13] <= 82.5) {
                            return 0.9241379310344827;
                        }
                        return 0.7586206896551724;
                    }
                    if (features[29] <= 2.5) {
                        return 0.0;
                    }
                    if (features[18] <= 0.04233129136264324) {
                        return 0.38095238095238093;
                    }
                    return 0.7142857142857143;
                }
                if (features[30] <= 20.0) {
                    if (features[21] <= -1077.0) {
                        return 0.0;
                    }
                    if (features[33] <= 5.5) {
                        if (features[24] <= 1.5) {
                            if (features[15] <= 0.044825127348303795) {
                                return 0.627906976744186;
                            }
                            return 0.842443729903537;
                        }
                        if (features[30] <= 7.5) {
                            return 0.9247311827956989;
                        }
                        return 0.7068965517241379;
                    }
                    if (features[35] <= 9402.0) {
                        if (features[13] <= 58.0) {
                            return 0.9917582417582418;
                        }
                        return 0.8947368421052632;
                    }
                    if (features[14] <= 3.5) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[27] <= 1.5) {
                    if (features[35] <= 4705.5) {
                        if (features[14] <= 4.5) {
                            if (features[16] <= 0.5) {
                                return 0.043478260869565216;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    return 1.0;
                }
                return 1.0;
            }
            if (features[25] <= 0.6458333432674408) {
                if (features[25] <= 0.4654761850833893) {
                    if (features[9] <= 0.7543103396892548) {
                        if (features[18] <= 0.29657988250255585) {
                            if (features[30] <= 205.0) {
                                if (features[18] <= 0.05228348635137081) {
                                    if (features[37] <= 0.5) {
                                        if (features[15] <= 0.39619454741477966) {
                                            return 0.03526500309342132;
                                        }
                                        return 1.0;
                                    }
                                    if (features[18] <= 0.018043781630694866) {
                                        return 1.0;
                                    }
                                    return 0.1935483870967742;
                                }
                                if (features[9] <= 0.44913792610168457) {
                                    if (features[15] <= 0.32680216431617737) {
                                        return 0.08134228187919464;
                                    }
                                    return 0.3389830508474576;
                                }
                                if (features[10] <= 0.09753787890076637) {
                                    return 0.7272727272727273;
                                }
                                return 0.1522491349480969;
                            }
                            if (features[6] <= 90.0) {
                                if (features[6] <= -47.5) {
                                    if (features[6] <= -608.5) {
                                        return 0.2222222222222222;
                                    }
                                    return 0.0;
                                }
                                if (features[33] <= 26.5) {
                                    return 0.4888888888888889;
                                }
                                return 0.04054054054054054;
                            }
                            if (features[15] <= 0.5602176785469055) {
                                if (features[15] <= 0.018045214004814625) {
                                    return 0.16901408450704225;
                                }
                                return 0.034482758620689655;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.4412800818681717) {
                            if (features[17] <= 0.00013731562648899853) {
                                if (features[18] <= 0.600376307964325) {
                                    if (features[6] <= 136.5) {
                                        return 1.0;
                                    }
                                    return 0.22911694510739858;
                                }
                                if (features[10] <= 0.0233265720307827) {
                                    return 0.1839080459770115;
                                }
                                return 0.7435897435897436;
                            }
                            if (features[30] <= 630.0) {
                                if (features[36] <= 0.5) {
                                    return 0.12669683257918551;
                                }
                                return 0.02976190476190476;
                            }
                            return 1.0;
                        }
                        if (features[36] <= 0.5) {
                            if (features[32] <= 1.5) {
                                if (features[12] <= 0.044871795922517776) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[25] <= 0.22500000149011612) {
                                return 0.25;
                            }
                            return 0.9152542372881356;
                        }
                        if (features[15] <= 0.45589230954647064) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.21055655181407928) {
                        if (features[11] <= 0.10230179131031036) {
                            if (features[9] <= 0.9070048034191132) {
                                if (features[8] <= 0.6904762089252472) {
                                    if (features[17] <= 0.004462491808226332) {
                                        return 0.9;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.02026648074388504) {
                            return 1.0;
                        }
                        if (features[17] <= 0.0009711943275760859) {
                            if (features[6] <= 54.0) {
                                return 0.6;
                            }
                            return 0.0;
                        }
                        if (features[30] <= 14.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.2894939184188843) {
                        if (features[23] <= 4.5) {
                            if (features[13] <= 48.5) {
                                return 1.0;
                            }
                            if (features[35] <= 9126.5) {
                                return 0.88;
                            }
                            return 0.0;
                        }
                        if (features[14] <= 1.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[10] <= 0.3137626349925995) {
                        if (features[5] <= 0.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    return 1.0;
                }
                if (features[18] <= 0.10658643394708633) {
                    if (features[15] <= 0.40588831901550293) {
                        if (features[9] <= 0.6396103799343109) {
                            if (features[30] <= 450.0) {
                                if (features[15] <= 0.13474513590335846) {
                                    if (features[11] <= 0.7360680997371674) {
                                        return 0.11028079710144928;
                                    }
                                    return 0.358974358974359;
                                }
                                if (features[15] <= 0.13986030220985413) {
                                    return 0.7368421052631579;
                                }
                                return 0.19795221843003413;
                            }
                            if (features[17] <= 0.00010224123616353609) {
                                return 0.0;
                            }
                            if (features[23] <= 2.5) {
                                return 0.8076923076923077;
                            }
                            return 0.2777777777777778;
                        }
                        if (features[10] <= 0.1455555558204651) {
                            if (features[14] <= 5.0) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[10] <= 0.49444444477558136) {
                            if (features[11] <= 0.6754386126995087) {
                                return 0.45454545454545453;
                            }
                            return 0.9047619047619048;
                        }
                        return 1.0;
                    }
                    if (features[12] <= 0.06851851940155029) {
                        if (features[33] <= 11.0) {
                            if (features[30] <= 0.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[14] <= 2.5) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[18] <= 0.33351950347423553) {
                    if (features[30] <= 14.5) {
                        if (features[36] <= 0.5) {
                            if (features[38] <= 0.5) {
                                if (features[9] <= 0.4625668525695801) {
                                    return 0.3631123919308357;
                                }
                                return 0.75;
                            }
                            if (features[15] <= 0.27700264751911163) {
                                return 0.21934369602763384;
                            }
                            return 0.5128205128205128;
                        }
                        if (features[35] <= 8996.5) {
                            if (features[17] <= 0.0003660445217974484) {
                                return 0.08505154639175258;
                            }
                            return 0.5333333333333333;
                        }
                        if (features[14] <= 1.5) {
                            return 0.696969696969697;
                        }
                        return 0.23076923076923078;
                    }
                    if (features[35] <= 8948.0) {
                        if (features[34] <= 2.5) {
                            if (features[17] <= 0.2792138159275055) {
                                return 0.27388535031847133;
                            }
                            return 1.0;
                        }
                        if (features[30] <= 345.0) {
                            return 0.6363636363636364;
                        }
                        return 0.2222222222222222;
                    }
                    if (features[21] <= -1051.0) {
                        return 1.0;
                    }
                    if (features[14] <= 3.5) {
                        return 0.06944444444444445;
                    }
                    return 1.0;
                }
                if (features[30] <= 0.5) {
                    if (features[9] <= 0.0416666679084301) {
                        if (features[17] <= 0.0003466992493486032) {
                            if (features[13] <= 14.0) {
                                return 1.0;
                            }
                            return 0.5714285714285714;
                        }
                        if (features[22] <= -1102.0) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[14] <= 3.5) {
                        if (features[10] <= 0.24067078530788422) {
                            return 0.875;
                        }
                        return 1.0;
                    }
                    if (features[8] <= 0.8333333432674408) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[36] <= 0.5) {
                    if (features[17] <= 0.05415630154311657) {
                        if (features[15] <= 0.08511596918106079) {
                            return 0.39939024390243905;
                        }
                        return 0.6108247422680413;
                    }
                    if (features[30] <= 285.0) {
                        return 0.0;
                    }
                    return 0.75;
                }
                if (features[17] <= 4.883289420831716e-06) {
                    if (features[11] <= 0.6258741319179535) {
                        return 0.55;
                    }
                    return 0.96875;
                }
                if (features[10] <= 0.3030303120613098) {
                    return 0.08455882352941177;
                }
                return 0.6666666666666666;
            }
            if (features[22] <= -1102.5) {
                if (features[25] <= 0.9000000059604645) {
                    if (features[18] <= 0.050537677481770515) {
                        if (features[8] <= 0.6333333551883698) {
                            if (features[21] <= -525.5) {
                                return 1.0;
                            }
                            if (features[9] <= 0.018518518656492233) {
                                if (features[15] <= 0.13656452670693398) {
                                    return 0.31;
                                }
                                return 1.0;
                            }
                            if (features[22] <= -1954.0) {
                                return 1.0;
                            }
                            return 0.0364963503649635;
                        }
                        if (features[15] <= 0.11275341548025608) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[30] <= 3.0) {
                        if (features[23] <= 8.5) {
                            if (features[35] <= 9530.5) {
                                if (features[21] <= -500.5) {
                                    return 1.0;
                                }
                                return 0.6953125;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.29411765933036804) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[38] <= 0.5) {
                        if (features[6] <= 86.5) {
                            if (features[10] <= 0.011904762126505375) {
                                return 0.3333333333333333;
                            }
                            return 1.0;
                        }
                        if (features[28] <= 14.0) {
                            return 0.07692307692307693;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 29.5) {
                        if (features[10] <= 0.05833333544433117) {
                            return 0.5142857142857142;
                        }
                        return 1.0;
                    }
                    if (features[33] <= 11.5) {
                        return 0.8;
                    }
                    return 0.26136363636363635;
                }
                if (features[24] <= 3.5) {
                    if (features[9] <= 0.7388888895511627) {
                        if (features[10] <= 0.037749288603663445) {
                            if (features[24] <= 1.5) {
                                if (features[13] <= 20.5) {
                                    return 0.2702702702702703;
                                }
                                return 0.625;
                            }
                            if (features[22] <= -1146.5) {
                                return 0.634020618556701;
                            }
                            return 0.16129032258064516;
                        }
                        if (features[13] <= 23.5) {
                            if (features[7] <= 0.5) {
                                return 1.0;
                            }
                            return 0.08571428571428572;
                        }
                        if (features[12] <= 0.0703703723847866) {
                            return 0.2682926829268293;
                        }
                        return 0.6774193548387096;
                    }
                    if (features[31] <= 1.0) {
                        if (features[22] <= -1146.5) {
                            if (features[18] <= 0.828980952501297) {
                                return 1.0;
                            }
                            return 0.8333333333333334;
                        }
                        if (features[18] <= 0.06487753614783287) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[22] <= -1153.5) {
                    if (features[20] <= 0.0035499999576131813) {
                        if (features[4] <= 0.5) {
                            if (features[22] <= -1955.5) {
                                return 0.0;
                            }
                            return 0.7328767123287672;
                        }
                        if (features[24] <= 11.5) {
                            return 0.4380165289256198;
                        }
                        return 0.8181818181818182;
                    }
                    if (features[33] <= 10.5) {
                        if (features[34] <= 6.5) {
                            return 1.0;
                        }
                        return 0.2;
                    }
                    return 1.0;
                }
                if (features[7] <= 0.5) {
                    if (features[15] <= 0.00013160440539650153) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[18] <= 0.022258331067860126) {
                    if (features[1] <= 0.5) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[12] <= 0.07549857720732689) {
                    return 0.5361050328227571;
                }
                return 0.7559055118110236;
            }
            if (features[18] <= 0.157452292740345) {
                if (features[4] <= 0.5) {
                    if (features[15] <= 0.039580801501870155) {
                        if (features[34] <= 4.5) {
                            if (features[23] <= 1.5) {
                                if (features[33] <= 14.5) {
                                    return 0.1;
                                }
                                return 1.0;
                            }
                            if (features[32] <= 2.5) {
                                return 0.68;
                            }
                            return 0.3076923076923077;
                        }
                        if (features[29] <= 2.5) {
                            if (features[13] <= 34.5) {
                                return 0.058823529411764705;
                            }
                            return 0.2702702702702703;
                        }
                        if (features[13] <= 55.0) {
                            return 0.46153846153846156;
                        }
                        return 0.0;
                    }
                    if (features[24] <= 1.5) {
                        if (features[36] <= 0.5) {
                            if (features[18] <= 0.05903271958231926) {
                                return 0.5;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[13] <= 68.0) {
                        if (features[34] <= 2.5) {
                            return 0.4;
                        }
                        return 0.0016420361247947454;
                    }
                    return 1.0;
                }
                if (features[33] <= 17.5) {
                    if (features[30] <= 20.0) {
                        if (features[28] <= 6.5) {
                            if (features[33] <= 16.5) {
                                return 0.08333333333333333;
                            }
                            return 1.0;
                        }
                        if (features[11] <= 0.0416666679084301) {
                            return 0.0;
                        }
                        return 0.9285714285714286;
                    }
                    if (features[22] <= -1050.5) {
                        if (features[34] <= 21.5) {
                            return 0.8648648648648649;
                        }
                        return 0.0;
                    }
                    if (features[29] <= 2.5) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[30] <= 390.0) {
                    return 0.0;
                }
                if (features[10] <= 0.05999999865889549) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[4] <= 0.5) {
                if (features[20] <= 0.06409999914467335) {
                    if (features[11] <= 0.019999999552965164) {
                        if (features[17] <= 4.883289420831716e-06) {
                            if (features[33] <= 9.5) {
                                return 0.14563106796116504;
                            }
                            return 0.5625;
                        }
                        if (features[17] <= 0.1688421005383134) {
                            return 0.06951871657754011;
                        }
                        return 1.0;
                    }
                    if (features[3] <= 0.5) {
                        if (features[9] <= 0.19523809850215912) {
                            return 0.7055837563451777;
                        }
                        return 0.42168674698795183;
                    }
                    if (features[18] <= 0.7194406390190125) {
                        return 0.37037037037037035;
                    }
                    return 0.0;
                }
                if (features[34] <= 1.5) {
                    if (features[18] <= 0.7030494809150696) {
                        return 1.0;
                    }
                    return 0.0;
                }
                return 1.0;
            }
            if (features[34] <= 3.5) {
                if (features[11] <= 0.02500000037252903) {
                    return 1.0;
                }
                if (features[9] <= 0.9285714328289032) {
                    if (features[24] <= 3.0) {
                        return 0.0;
                    }
                    return 0.5;
                }
                return 1.0;
            }
            if (features[2] <= 0.5) {
                return 1.0;
            }
            if (features[8] <= 0.25) {
                return 1.0;
            }
            return 0.0;
        }
        if (features[25] <= 0.4714285731315613) {
            if (features[18] <= 0.1214466281235218) {
                if (features[0] <= 0.5) {
                    if (features[35] <= 9991.5) {
                        if (features[21] <= -1000.5) {
                            if (features[21] <= -1152.5) {
                                if (features[10] <= 0.581250011920929) {
                                    if (features[6] <= -2.5) {
                                        return 0.0;
                                    }
                                    if (features[6] <= 10.5) {
                                        if (features[6] <= -0.5) {
                                            if (features[24] <= 1.5) {
                                                return 0.7142857142857143;
                                            }
                                            return 0.0;
                                        }
                                        if (features[18] <= 0.00041220463754143566) {
                                            return 0.9393491124260355;
                                        }
                                        return 0.7971014492753623;
                                    }
                                    if (features[29] <= 2.5) {
                                        if (features[6] <= 17.5) {
                                            return 0.8292682926829268;
                                        }
                                        return 0.4861111111111111;
                                    }
                                    if (features[17] <= 0.0008631250530015677) {
                                        return 0.8208955223880597;
                                    }
                                    return 0.36363636363636365;
                                }
                                if (features[9] <= 0.8138528168201447) {
                                    if (features[31] <= 1.5) {
                                        if (features[19] <= 0.5) {
                                            return 1.0;
                                        }
                                        return 0.0;
                                    }
                                    return 0.0;
                                }
                                if (features[6] <= 12.5) {
                                    if (features[6] <= 0.5) {
                                        return 0.0;
                                    }
                                    if (features[33] <= 5.5) {
                                        return 0.6666666666666666;
                                    }
                                    return 1.0;
                                }
                                if (features[11] <= 0.0555555559694767) {
                                    return 1.0;
                                }
                                if (features[30] <= 450.0) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[21] <= -1102.0) {
                                if (features[1] <= 0.5) {
                                    if (features[15] <= 0.02745520230382681) {
                                        if (features[6] <= 5.5) {
                                            if (features[10] <= 0.4058823585510254) {
                                                return 0.4032258064516129;
                                            }
                                            return 0.0975609756097561;
                                        }
                                        if (features[6] <= 22.5) {
                                            return 0.1511627906976744;
                                        }
                                        return 0.04736842105263158;
                                    }
                                    if (features[6] <= 37.0) {
                                        return 1.0;
                                    }
                                    if (features[33] <= 8.5) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[12] <= 0.10126262903213501) {
                                    return 1.0;
                                }
                                if (features[35] <= 9587.0) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[9] <= 0.5505050718784332) {
                                if (features[21] <= -1050.5) {
                                    if (features[13] <= 18.0) {
                                        return 0.0;
                                    }
                                    if (features[10] <= 0.18333333730697632) {
                                        return 0.8902439024390244;
                                    }
                                    return 0.0;
                                }
                                if (features[13] <= 66.5) {
                                    if (features[15] <= 0.030989610590040684) {
                                        return 0.2614942528735632;
                                    }
                                    return 0.5833333333333334;
                                }
                                if (features[30] <= 180.0) {
                                    return 0.7906976744186046;
                                }
                                return 0.1111111111111111;
                            }
                            if (features[33] <= 10.5) {
                                if (features[10] <= 0.3229166716337204) {
                                    if (features[9] <= 0.7888889014720917) {
                                        return 0.7611940298507462;
                                    }
                                    return 0.0;
                                }
                                if (features[2] <= 0.5) {
                                    return 0.22641509433962265;
                                }
                                return 1.0;
                            }
                            if (features[31] <= 1.0) {
                                if (features[13] <= 121.5) {
                                    return 0.9166666666666666;
                                }
                                return 0.3333333333333333;
                            }
                            if (features[15] <= 3.330835170345381e-05) {
                                return 0.09090909090909091;
                            }
                            return 1.0;
                        }
                        if (features[30] <= 0.5) {
                            if (features[24] <= 0.5) {
                                if (features[18] <= 0.05119515210390091) {
                                    if (features[9] <= 0.38750000298023224) {
                                        if (features[34] <= 2.5) {
                                            if (features[15] <= 0.0003104389033978805) {
                                                return 0.05944215820759031;
                                            }
                                            return 0.10635964912280702;
                                        }
                                        if (features[15] <= 0.4993569552898407) {
                                            return 0.01384083044982699;
                                        }
                                        return 1.0;
                                    }
                                    if (features[4] <= 0.5) {
                                        if (features[15] <= 0.058066437020897865) {
                                            return 0.18811881188118812;
                                        }
                                        return 0.75;
                                    }
                                    return 1.0;
                                }
                                if (features[15] <= 0.04471135139465332) {
                                    if (features[8] <= 0.3928571492433548) {
                                        if (features[10] <= 0.09166666865348816) {
                                            return 0.10980392156862745;
                                        }
                                        return 0.3125;
                                    }
                                    return 0.75;
                                }
                                if (features[13] <= 28.5) {
                                    if (features[1] <= 0.5) {
                                        return 0.0;
                                    }
                                    return 0.4;
                                }
                                if (features[15] <= 0.05151527747511864) {
                                    return 0.8571428571428571;
                                }
                                return 0.4603174603174603;
                            }
                            if (features[13] <= 9.5) {
                                if (features[13] <= 4.5) {
                                    if (features[23] <= 0.5) {
                                        if (features[14] <= 2.5) {
                                            return 0.15810276679841898;
                                        }
                                        return 1.0;
                                    }
                                    if (features[33] <= 20.0) {
                                        return 0.4;
                                    }
                                    return 0.925;
                                }
                                if (features[18] <= 0.0002567072806414217) {
                                    if (features[33] <= 24.5) {
                                        return 0.3959641255605381;
                                    }
                                    return 0.03278688524590164;
                                }
                                if (features[35] <= 9971.5) {
                                    return 0.5446428571428571;
                                }
                                return 0.8656716417910447;
                            }
                            if (features[14] <= 2.5) {
                                if (features[13] <= 12.5) {
                                    if (features[15] <= 0.05136434597079642) {
                                        return 0.08640226628895184;
                                    }
                                    return 1.0;
                                }
                                if (features[13] <= 17.5) {
                                    return 0.3084319526627219;
                                }
                                return 0.16854884246188595;
                            }
                            if (features[22] <= -1147.5) {
                                if (features[33] <= 16.5) {
                                    return 0.7027027027027027;
                                }
                                return 0.13333333333333333;
                            }
                            if (features[35] <= 9608.5) {
                                return 0.2151394422310757;
                            }
                            return 0.11766462595191877;
                        }
                        if (features[11] <= 0.7795138955116272) {
                            if (features[9] <= 0.5166851878166199) {
                                if (features[35] <= 9959.5) {
                                    if (features[15] <= 0.1392519846558571) {
                                        if (features[6] <= 15.5) {
                                            return 0.09248117591958785;
                                        }
                                        return 0.037521828988897256;
                                    }
                                    if (features[15] <= 0.4333468973636627) {
                                        return 0.19804526748971193;
                                    }
                                    return 0.5723270440251572;
                                }
                                if (features[15] <= 0.34018100798130035) {
                                    if (features[6] <= 7.5) {
                                        return 0.1393787413039961;
                                    }
                                    return 0.07931487718721761;
                                }
                                if (features[30] <= 370.0) {
                                    return 0.3721973094170404;
                                }
                                return 0.7397260273972602;
                            }
                            if (features[15] <= 0.2659660577774048) {
                                if (features[6] <= 0.5) {
                                    if (features[28] <= 1.5) {
                                        return 0.042735042735042736;
                                    }
                                    return 0.8;
                                }
                                if (features[8] <= 0.612500011920929) {
                                    return 0.1519453207150368;
                                }
                                return 0.21710075394105552;
                            }
                            if (features[30] <= 125.0) {
                                if (features[10] <= 0.2192460298538208) {
                                    return 0.19607843137254902;
                                }
                                return 0.625;
                            }
                            if (features[7] <= 0.5) {
                                return 0.8947368421052632;
                            }
                            return 0.3333333333333333;
                        }
                        if (features[14] <= 3.5) {
                            if (features[31] <= 2.5) {
                                if (features[15] <= 0.2013973742723465) {
                                    if (features[17] <= 1.0496502454770962e-05) {
                                        return 0.22382397572078908;
                                    }
                                    return 0.09049773755656108;
                                }
                                if (features[38] <= 0.5) {
                                    return 0.6144578313253012;
                                }
                                return 0.25925925925925924;
                            }
                            if (features[6] <= 0.5) {
                                if (features[25] <= 0.2916666716337204) {
                                    return 0.05573558003888529;
                                }
                                return 0.75;
                            }
                            if (features[6] <= 2.5) {
                                return 0.5260223048327137;
                            }
                            return 0.19081487502540134;
                        }
                        if (features[9] <= 0.9666666686534882) {
                            if (features[18] <= 0.005615502595901489) {
                                if (features[22] <= -1146.5) {
                                    return 0.21621621621621623;
                                }
                                return 0.0768688293370945;
                            }
                            if (features[13] <= 16.5) {
                                return 0.8823529411764706;
                            }
                            return 0.1388888888888889;
                        }
                        if (features[18] <= 7.515832112403587e-05) {
                            if (features[29] <= 1.0) {
                                return 0.023255813953488372;
                            }
                            return 0.23214285714285715;
                        }
                        if (features[6] <= 9.5) {
                            return 0.5614035087719298;
                        }
                        return 0.14285714285714285;
                    }
                    if (features[15] <= 0.5003795176744461) {
                        if (features[21] <= -1152.5) {
                            if (features[6] <= -0.5) {
                                if (features[14] <= 1.5) {
                                    if (features[33] <= 34.5) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                if (features[9] <= 0.5539772808551788) {
                                    if (features[13] <= 32.5) {
                                        return 0.0;
                                    }
                                    if (features[33] <= 5.5) {
                                        return 0.6666666666666666;
                                    }
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[29] <= 1.0) {
                                if (features[14] <= 2.5) {
                                    if (features[17] <= 0.12552047334611416) {
                                        if (features[13] <= 14.5) {
                                            return 0.46153846153846156;
                                        }
                                        return 0.8830409356725146;
                                    }
                                    return 0.0;
                                }
                                if (features[4] <= 0.5) {
                                    return 0.0;
                                }
                                if (features[1] <= 0.5) {
                                    return 0.6894409937888198;
                                }
                                return 0.1;
                            }
                            if (features[10] <= 0.7960526347160339) {
                                if (features[6] <= 1.5) {
                                    if (features[18] <= 0.0018822590354830027) {
                                        return 0.7804878048780488;
                                    }
                                    return 0.16666666666666666;
                                }
                                if (features[33] <= 6.5) {
                                    return 0.844311377245509;
                                }
                                return 0.9358974358974359;
                            }
                            if (features[14] <= 2.5) {
                                if (features[16] <= 0.5) {
                                    return 0.0;
                                }
                                return 0.6666666666666666;
                            }
                            if (features[30] <= 235.0) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 9998.5) {
                            if (features[30] <= 0.5) {
                                if (features[24] <= 0.5) {
                                    if (features[18] <= 0.05152157135307789) {
                                        if (features[10] <= 0.10555555671453476) {
                                            return 0.1312127236580517;
                                        }
                                        return 0.4153846153846154;
                                    }
                                    if (features[17] <= 0.0006335018842946738) {
                                        return 0.21428571428571427;
                                    }
                                    return 0.6904761904761905;
                                }
                                if (features[14] <= 2.5) {
                                    if (features[8] <= 0.9166666567325592) {
                                        return 0.39902676399026765;
                                    }
                                    return 0.1453287197231834;
                                }
                                if (features[12] <= 0.17105263471603394) {
                                    return 0.24101479915433405;
                                }
                                return 0.05555555555555555;
                            }
                            if (features[9] <= 0.22474747896194458) {
                                if (features[11] <= 0.7100840508937836) {
                                    if (features[15] <= 0.3195333331823349) {
                                        return 0.1389081481928074;
                                    }
                                    return 0.3629489603024575;
                                }
                                if (features[22] <= -1141.5) {
                                    return 0.5391705069124424;
                                }
                                return 0.23494374586366645;
                            }
                            if (features[6] <= 0.5) {
                                if (features[22] <= -1226.5) {
                                    return 1.0;
                                }
                                return 0.050383351588170866;
                            }
                            if (features[24] <= 1.5) {
                                return 0.23881880733944955;
                            }
                            return 0.32400932400932403;
                        }
                        if (features[32] <= 1.5) {
                            if (features[6] <= 0.5) {
                                if (features[34] <= 6.5) {
                                    if (features[32] <= -31.0) {
                                        return 0.6666666666666666;
                                    }
                                    return 0.1053109396277803;
                                }
                                if (features[15] <= 9.483167377766222e-05) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[11] <= 0.9459064304828644) {
                                if (features[6] <= 2.5) {
                                    return 0.42317275747508304;
                                }
                                return 0.2575309554610978;
                            }
                            if (features[6] <= 1.5) {
                                return 0.6210526315789474;
                            }
                            return 0.36827195467422097;
                        }
                        if (features[17] <= 3.701417335832957e-05) {
                            if (features[30] <= 3.0) {
                                if (features[20] <= 0.010150000220164657) {
                                    return 0.2235294117647059;
                                }
                                return 0.7777777777777778;
                            }
                            if (features[20] <= 0.39724998734891415) {
                                return 0.5406427221172023;
                            }
                            return 1.0;
                        }
                        if (features[6] <= 598.5) {
                            if (features[23] <= 6.5) {
                                return 0.43732327992459946;
                            }
                            return 0.10294117647058823;
                        }
                        if (features[18] <= 0.02459434885531664) {
                            return 0.13297872340425532;
                        }
                        return 0.5463917525773195;
                    }
                    if (features[30] <= 195.0) {
                        if (features[14] <= 0.5) {
                            if (features[15] <= 0.9353674054145813) {
                                if (features[17] <= 0.0010267166799167171) {
                                    return 0.3333333333333333;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[17] <= 0.39475972950458527) {
                            if (features[20] <= 0.0002500000118743628) {
                                if (features[34] <= 9.5) {
                                    if (features[29] <= 1.0) {
                                        return 0.75;
                                    }
                                    return 0.4864864864864865;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 6.5) {
                            return 1.0;
                        }
                        if (features[5] <= 0.5) {
                            if (features[14] <= 1.5) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[34] <= 10.5) {
                        if (features[11] <= 0.949999988079071) {
                            if (features[30] <= 630.0) {
                                if (features[15] <= 0.5113658308982849) {
                                    return 0.5;
                                }
                                if (features[39] <= 0.5) {
                                    return 1.0;
                                }
                                return 0.8235294117647058;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 9997.0) {
                            return 0.0;
                        }
                        if (features[17] <= 0.002213943371316418) {
                            return 1.0;
                        }
                        return 0.5;
                    }
                    return 0.0;
                }
                if (features[25] <= 0.0385185182094574) {
                    if (features[32] <= 1.5) {
                        if (features[24] <= 1.5) {
                            if (features[32] <= -17364.0) {
                                if (features[33] <= 4.5) {
                                    return 0.25;
                                }
                                return 0.0;
                            }
                            if (features[34] <= 1.5) {
                                if (features[35] <= 9985.5) {
                                    if (features[33] <= 13.5) {
                                        if (features[33] <= 3.5) {
                                            return 0.0025906735751295338;
                                        }
                                        return 0.0;
                                    }
                                    if (features[33] <= 14.5) {
                                        return 0.008797653958944282;
                                    }
                                    return 0.0;
                                }
                                if (features[22] <= -1028.0) {
                                    if (features[15] <= 0.04852219857275486) {
                                        return 0.0;
                                    }
                                    return 1.0;
                                }
                                if (features[35] <= 9986.5) {
                                    return 0.01935483870967742;
                                }
                                return 0.0007479431563201197;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.27475491166114807) {
                            if (features[33] <= 2.5) {
                                if (features[14] <= 2.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[35] <= 9996.5) {
                                if (features[11] <= 0.16025641560554504) {
                                    return 0.0;
                                }
                                if (features[18] <= 0.0001854099245974794) {
                                    return 0.0015082956259426848;
                                }
                                return 0.02666666666666667;
                            }
                            if (features[32] <= -1792.0) {
                                if (features[18] <= 4.846929186896887e-05) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[10] <= 0.17254174500703812) {
                                return 0.0;
                            }
                            return 0.04918032786885246;
                        }
                        if (features[12] <= 0.27638889849185944) {
                            if (features[11] <= 0.824999988079071) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.28637567162513733) {
                            if (features[9] <= 0.0714285746216774) {
                                return 0.0;
                            }
                            if (features[17] <= 0.00034722223062999547) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[21] <= -1202.5) {
                        if (features[11] <= 0.10795454680919647) {
                            if (features[6] <= 22.0) {
                                if (features[30] <= 150.0) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.4457283020019531) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[6] <= 22.5) {
                        if (features[21] <= -1152.5) {
                            if (features[29] <= 2.5) {
                                if (features[17] <= 0.00022503126092487946) {
                                    if (features[30] <= 90.0) {
                                        return 1.0;
                                    }
                                    return 0.2222222222222222;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        if (features[30] <= 865.0) {
                            if (features[6] <= 0.5) {
                                if (features[15] <= 0.1929696574807167) {
                                    return 0.0010629816635663034;
                                }
                                return 0.2857142857142857;
                            }
                            if (features[33] <= 9.5) {
                                return 0.026159458051068264;
                            }
                            return 0.008902077151335312;
                        }
                        return 0.75;
                    }
                    if (features[21] <= -1000.5) {
                        if (features[22] <= -0.5) {
                            if (features[34] <= 4.5) {
                                if (features[35] <= 9739.5) {
                                    return 0.2;
                                }
                                return 0.0;
                            }
                            if (features[35] <= 9991.0) {
                                return 0.0;
                            }
                            return 0.7777777777777778;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.4581182599067688) {
                        if (features[36] <= 0.5) {
                            if (features[35] <= 9992.5) {
                                return 0.004154236484791033;
                            }
                            return 0.01570590265792199;
                        }
                        if (features[4] <= 0.5) {
                            return 0.0006215040397762585;
                        }
                        return 0.014604810996563574;
                    }
                    if (features[15] <= 0.4665442258119583) {
                        return 1.0;
                    }
                    if (features[15] <= 0.48947763442993164) {
                        return 0.0;
                    }
                    return 0.2727272727272727;
                }
                if (features[15] <= 0.15716170519590378) {
                    if (features[30] <= 0.5) {
                        if (features[13] <= 8.5) {
                            if (features[33] <= 22.0) {
                                if (features[25] <= 0.1180555559694767) {
                                    if (features[26] <= 0.0416666679084301) {
                                        return 1.0;
                                    }
                                    return 0.0;
                                }
                                return 0.0;
                            }
                            if (features[26] <= 0.05714285932481289) {
                                return 0.0;
                            }
                            if (features[35] <= 9928.5) {
                                return 1.0;
                            }
                            if (features[25] <= 0.1041666679084301) {
                                return 0.5454545454545454;
                            }
                            return 1.0;
                        }
                        if (features[25] <= 0.05902777798473835) {
                            if (features[33] <= 36.0) {
                                if (features[33] <= 26.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[26] <= 0.3125) {
                            if (features[32] <= -1798.0) {
                                if (features[32] <= -4385.5) {
                                    return 0.021739130434782608;
                                }
                                return 0.6428571428571429;
                            }
                            if (features[27] <= 0.125) {
                                return 0.17857142857142858;
                            }
                            return 0.015345268542199489;
                        }
                        return 1.0;
                    }
                    if (features[22] <= -1150.5) {
                        if (features[11] <= 0.04257246479392052) {
                            if (features[10] <= 0.07137681171298027) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.002480527968145907) {
                            if (features[35] <= 9993.5) {
                                if (features[10] <= 0.2951388955116272) {
                                    return 0.022222222222222223;
                                }
                                return 1.0;
                            }
                            if (features[2] <= 0.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[35] <= 9999.5) {
                        if (features[21] <= -1303.0) {
                            return 1.0;
                        }
                        if (features[35] <= 9982.5) {
                            if (features[18] <= 0.011217195075005293) {
                                return 0.00883690231739513;
                            }
                            return 0.04927536231884058;
                        }
                        if (features[15] <= 0.11260299012064934) {
                            return 0.028538550057537398;
                        }
                        return 0.23157894736842105;
                    }
                    if (features[33] <= 26.5) {
                        if (features[18] <= 0.008538598194718361) {
                            if (features[21] <= -1050.5) {
                                return 0.3;
                            }
                            return 0.04234527687296417;
                        }
                        if (features[15] <= 2.342468906135764e-05) {
                            return 0.7272727272727273;
                        }
                        return 0.07692307692307693;
                    }
                    if (features[29] <= 1.0) {
                        if (features[33] <= 28.0) {
                            return 0.9772727272727273;
                        }
                        return 0.18181818181818182;
                    }
                    if (features[10] <= 0.00937500037252903) {
                        return 0.391304347826087;
                    }
                    return 0.015384615384615385;
                }
                if (features[11] <= 0.7135416567325592) {
                    if (features[15] <= 0.1585434526205063) {
                        return 1.0;
                    }
                    if (features[18] <= 0.08661511167883873) {
                        if (features[10] <= 0.05025252513587475) {
                            if (features[35] <= 9608.0) {
                                return 1.0;
                            }
                            if (features[12] <= 0.04850088246166706) {
                                return 0.008130081300813009;
                            }
                            return 0.09859154929577464;
                        }
                        if (features[33] <= 6.5) {
                            if (features[8] <= 0.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[10] <= 0.05592691712081432) {
                            return 0.9;
                        }
                        return 0.13529411764705881;
                    }
                    if (features[13] <= 24.5) {
                        if (features[30] <= 110.0) {
                            if (features[23] <= 2.416666626930237) {
                                return 1.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    return 0.0;
                }
                if (features[13] <= 15.5) {
                    return 1.0;
                }
                if (features[26] <= 0.1041666679084301) {
                    return 0.0;
                }
                if (features[11] <= 0.880471408367157) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[0] <= 0.5) {
                if (features[36] <= 0.5) {
                    if (features[15] <= 0.43827615678310394) {
                        if (features[8] <= 0.38750000298023224) {
                            if (features[18] <= 0.4009880870580673) {
                                if (features[25] <= 0.2916666716337204) {
                                    if (features[15] <= 0.271799772977829) {
                                        if (features[35] <= 9986.5) {
                                            if (features[21] <= -989.5) {
                                                return 0.8928571428571429;
                                            }
                                            return 0.18610288176676543;
                                        }
                                        if (features[12] <= 0.6363636553287506) {
                                            return 0.33362218370883884;
                                        }
                                        return 1.0;
                                    }
                                    if (features[21] <= -500.0) {
                                        if (features[15] <= 0.3575885146856308) {
                                            return 1.0;
                                        }
                                        return 0.0;
                                    }
                                    if (features[35] <= 9886.5) {
                                        return 0.17058823529411765;
                                    }
                                    return 0.3881118881118881;
                                }
                                if (features[7] <= 0.5) {
                                    if (features[17] <= 0.11361637338995934) {
                                        if (features[33] <= 11.5) {
                                            return 0.0;
                                        }
                                        return 0.6788321167883211;
                                    }
                                    return 0.0;
                                }
                                if (features[30] <= 11.5) {
                                    if (features[35] <= 9940.0) {
                                        return 0.2079207920792079;
                                    }
                                    return 0.5197132616487455;
                                }
                                if (features[21] <= -1127.0) {
                                    return 1.0;
                                }
                                return 0.08888888888888889;
                            }
                            if (features[35] <= 9988.5) {
                                if (features[18] <= 0.8019548654556274) {
                                    if (features[5] <= 0.5) {
                                        if (features[17] <= 0.0008612617675680667) {
                                            return 0.3858144972720187;
                                        }
                                        return 0.5581395348837209;
                                    }
                                    if (features[9] <= 0.3854166716337204) {
                                        return 0.16489361702127658;
                                    }
                                    return 0.7142857142857143;
                                }
                                if (features[1] <= 0.5) {
                                    if (features[35] <= 9909.5) {
                                        return 0.65;
                                    }
                                    return 0.852760736196319;
                                }
                                if (features[18] <= 0.8632524907588959) {
                                    return 0.2708333333333333;
                                }
                                return 1.0;
                            }
                            if (features[18] <= 0.8075297474861145) {
                                if (features[13] <= 33.5) {
                                    if (features[12] <= 0.06363636627793312) {
                                        return 0.42386831275720166;
                                    }
                                    return 0.6666666666666666;
                                }
                                if (features[4] <= 0.5) {
                                    return 0.7400881057268722;
                                }
                                return 0.4594594594594595;
                            }
                            if (features[14] <= 1.5) {
                                if (features[18] <= 0.8262776136398315) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[12] <= 0.3500000014901161) {
                                return 0.9382716049382716;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.3081620782613754) {
                            if (features[35] <= 9818.0) {
                                if (features[30] <= 240.0) {
                                    if (features[10] <= 0.35147058963775635) {
                                        if (features[21] <= -500.5) {
                                            return 1.0;
                                        }
                                        return 0.028169014084507043;
                                    }
                                    if (features[9] <= 0.9000000059604645) {
                                        return 0.09090909090909091;
                                    }
                                    return 1.0;
                                }
                                return 1.0;
                            }
                            if (features[21] <= -500.5) {
                                if (features[35] <= 9951.5) {
                                    if (features[12] <= 0.05416666902601719) {
                                        return 0.8;
                                    }
                                    return 0.07692307692307693;
                                }
                                if (features[35] <= 9999.5) {
                                    return 0.9583333333333334;
                                }
                                return 0.5;
                            }
                            if (features[18] <= 0.13875187933444977) {
                                if (features[30] <= 11.5) {
                                    return 0.05263157894736842;
                                }
                                return 0.46153846153846156;
                            }
                            if (features[30] <= 0.5) {
                                return 0.78125;
                            }
                            return 0.360381861575179;
                        }
                        if (features[11] <= 0.6794871985912323) {
                            if (features[23] <= 1.5) {
                                if (features[30] <= 0.5) {
                                    if (features[10] <= 0.10384615510702133) {
                                        return 0.0;
                                    }
                                    return 0.9523809523809523;
                                }
                                if (features[17] <= 6.237524758034851e-06) {
                                    return 0.7227722772277227;
                                }
                                return 0.48698884758364314;
                            }
                            if (features[11] <= 0.4774436205625534) {
                                return 1.0;
                            }
                            if (features[34] <= 7.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.00019371598318684846) {
                            if (features[18] <= 0.8015452325344086) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[21] <= -500.5) {
                            return 1.0;
                        }
                        if (features[24] <= 0.5) {
                            return 0.25;
                        }
                        return 0.875;
                    }
                    if (features[15] <= 0.6168206930160522) {
                        if (features[14] <= 0.5) {
                            if (features[17] <= 0.00021488896163646132) {
                                return 1.0;
                            }
                            if (features[15] <= 0.4498347193002701) {
                                if (features[8] <= 0.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 0.7317918241024017) {
                                if (features[15] <= 0.6016210317611694) {
                                    return 0.02857142857142857;
                                }
                                return 1.0;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 19.5) {
                            if (features[15] <= 0.49940696358680725) {
                                if (features[33] <= 15.5) {
                                    if (features[13] <= 20.5) {
                                        return 0.41284403669724773;
                                    }
                                    return 0.6445182724252492;
                                }
                                return 0.0;
                            }
                            if (features[35] <= 9650.5) {
                                return 1.0;
                            }
                            if (features[9] <= 0.7388888895511627) {
                                return 0.6401985111662531;
                            }
                            return 0.8823529411764706;
                        }
                        if (features[22] <= -1155.0) {
                            return 0.0;
                        }
                        if (features[33] <= 30.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[35] <= 9977.5) {
                        if (features[34] <= 2.5) {
                            if (features[13] <= 23.5) {
                                if (features[17] <= 0.0002746354148257524) {
                                    return 0.0;
                                }
                                if (features[33] <= 4.5) {
                                    return 0.8928571428571429;
                                }
                                return 0.5869565217391305;
                            }
                            if (features[18] <= 0.5516482889652252) {
                                if (features[18] <= 0.5440802574157715) {
                                    return 0.6666666666666666;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 0.8557459712028503) {
                                return 0.975609756097561;
                            }
                            return 0.6;
                        }
                        if (features[18] <= 0.6532878875732422) {
                            if (features[34] <= 12.5) {
                                if (features[18] <= 0.44359706342220306) {
                                    return 0.3333333333333333;
                                }
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 7.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[17] <= 0.002247544704005122) {
                        if (features[10] <= 0.11378205195069313) {
                            if (features[15] <= 0.6817680895328522) {
                                if (features[9] <= 0.03125) {
                                    return 0.8285714285714286;
                                }
                                return 1.0;
                            }
                            if (features[15] <= 0.7841053009033203) {
                                return 1.0;
                            }
                            return 0.9523809523809523;
                        }
                        if (features[28] <= 0.5) {
                            if (features[18] <= 0.37221136689186096) {
                                return 0.3333333333333333;
                            }
                            return 0.9444444444444444;
                        }
                        return 0.0;
                    }
                    if (features[38] <= 0.5) {
                        if (features[25] <= 0.2916666716337204) {
                            if (features[33] <= 6.0) {
                                return 0.8333333333333334;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 40.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[17] <= 0.002332079689949751) {
                        return 0.0;
                    }
                    if (features[15] <= 0.8122791945934296) {
                        return 0.9;
                    }
                    return 0.2857142857142857;
                }
                if (features[10] <= 0.15161965042352676) {
                    if (features[29] <= 1.0) {
                        if (features[20] <= 0.002299999901879346) {
                            if (features[4] <= 0.5) {
                                if (features[11] <= 0.04257246479392052) {
                                    if (features[5] <= 0.5) {
                                        if (features[30] <= 9.0) {
                                            return 0.0107421875;
                                        }
                                        return 0.4230769230769231;
                                    }
                                    if (features[33] <= 9.5) {
                                        return 0.8333333333333334;
                                    }
                                    return 0.0;
                                }
                                if (features[18] <= 0.9049988985061646) {
                                    if (features[12] <= 0.023690078407526016) {
                                        return 0.5333333333333333;
                                    }
                                    return 0.05913978494623656;
                                }
                                if (features[35] <= 9970.0) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[35] <= 9983.5) {
                                return 0.0;
                            }
                            if (features[30] <= 14.0) {
                                if (features[11] <= 0.7916666567325592) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        if (features[25] <= 0.1666666716337204) {
                            if (features[15] <= 0.6322606801986694) {
                                if (features[15] <= 0.5382668823003769) {
                                    if (features[15] <= 4.1784183849813417e-05) {
                                        return 0.0;
                                    }
                                    return 0.4;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[33] <= 20.5) {
                            if (features[34] <= 9.5) {
                                if (features[34] <= 5.5) {
                                    return 0.0;
                                }
                                return 0.9;
                            }
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[15] <= 0.346703439950943) {
                        if (features[15] <= 8.273506318801083e-05) {
                            if (features[30] <= 3.0) {
                                if (features[18] <= 0.17419341951608658) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[2] <= 0.5) {
                                if (features[14] <= 3.5) {
                                    return 0.16129032258064516;
                                }
                                return 0.9090909090909091;
                            }
                            if (features[35] <= 9817.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 25.5) {
                            if (features[30] <= 24.5) {
                                if (features[12] <= 0.008333333767950535) {
                                    return 0.4090909090909091;
                                }
                                return 0.0;
                            }
                            if (features[11] <= 0.6116071343421936) {
                                return 1.0;
                            }
                            return 0.5;
                        }
                        if (features[14] <= 0.5) {
                            return 1.0;
                        }
                        if (features[32] <= 5.5) {
                            return 0.0;
                        }
                        return 0.25;
                    }
                    if (features[11] <= 0.3621794879436493) {
                        if (features[8] <= 0.1666666716337204) {
                            if (features[17] <= 0.00013953671805211343) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[2] <= 0.5) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[17] <= 0.00043401327275205404) {
                    if (features[8] <= 0.4166666716337204) {
                        if (features[33] <= 10.0) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 60.0) {
                        if (features[35] <= 9879.0) {
                            return 0.0;
                        }
                        if (features[11] <= 0.7510775923728943) {
                            if (features[10] <= 0.75) {
                                return 0.9;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[5] <= 0.5) {
                    if (features[14] <= 0.5) {
                        return 1.0;
                    }
                    return 0.0;
                }
                return 1.0;
            }
            if (features[22] <= -1100.5) {
                if (features[35] <= 9961.5) {
                    if (features[10] <= 0.11386494617909193) {
                        if (features[31] <= 1.5) {
                            return 0.0;
                        }
                        return 0.5;
                    }
                    return 1.0;
                }
                if (features[10] <= 0.1127496175467968) {
                    return 1.0;
                }
                if (features[9] <= 0.39743590354919434) {
                    return 0.0;
                }
                return 1.0;
            }
            if (features[23] <= 0.75) {
                if (features[25] <= 0.2083333358168602) {
                    if (features[15] <= 0.4173809885978699) {
                        if (features[13] <= 91.5) {
                            if (features[18] <= 0.933510035276413) {
                                if (features[10] <= 0.4409722238779068) {
                                    if (features[32] <= 7.5) {
                                        return 0.015017064846416382;
                                    }
                                    return 0.25;
                                }
                                if (features[35] <= 9837.0) {
                                    return 0.6666666666666666;
                                }
                                return 0.058823529411764705;
                            }
                            return 0.5;
                        }
                        if (features[13] <= 94.5) {
                            if (features[17] <= 5.246039108897094e-06) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[23] <= 0.25) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[17] <= 0.00047143723350018263) {
                        if (features[18] <= 0.7070205509662628) {
                            if (features[13] <= 15.5) {
                                return 1.0;
                            }
                            if (features[20] <= 0.0022499999031424522) {
                                return 0.0;
                            }
                            return 0.25;
                        }
                        if (features[29] <= 1.5) {
                            if (features[17] <= 4.83555795653956e-05) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.8484471142292023) {
                        if (features[26] <= 0.0555555559694767) {
                            if (features[31] <= 1.0) {
                                return 0.013986013986013986;
                            }
                            return 0.16666666666666666;
                        }
                        return 1.0;
                    }
                    return 0.75;
                }
                if (features[21] <= -500.5) {
                    return 1.0;
                }
                if (features[12] <= 0.028445512987673283) {
                    if (features[16] <= 0.5) {
                        if (features[11] <= 0.06904762238264084) {
                            if (features[13] <= 23.5) {
                                return 0.3;
                            }
                            return 0.03571428571428571;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 25.5) {
                        if (features[10] <= 0.07670454680919647) {
                            return 0.9230769230769231;
                        }
                        return 0.0;
                    }
                    if (features[35] <= 9932.5) {
                        return 0.0;
                    }
                    return 0.6666666666666666;
                }
                if (features[11] <= 0.7840909063816071) {
                    if (features[35] <= 9999.5) {
                        if (features[11] <= 0.08125000074505806) {
                            return 1.0;
                        }
                        return 0.02857142857142857;
                    }
                    return 1.0;
                }
                if (features[10] <= 0.01515151560306549) {
                    return 0.0;
                }
                return 1.0;
            }
            if (features[9] <= 0.05131579004228115) {
                if (features[15] <= 0.4623277336359024) {
                    if (features[12] <= 0.05530303157866001) {
                        if (features[13] <= 15.0) {
                            return 1.0;
                        }
                        if (features[11] <= 0.0833333358168602) {
                            if (features[13] <= 23.5) {
                                return 0.18181818181818182;
                            }
                            return 0.0;
                        }
                        if (features[31] <= 1.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[14] <= 4.5) {
                        return 0.0;
                    }
                    if (features[7] <= 0.5) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[36] <= 0.5) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[17] <= 0.0008256164728663862) {
                if (features[10] <= 0.242124542593956) {
                    if (features[35] <= 9862.5) {
                        if (features[35] <= 9588.0) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[31] <= 2.5) {
                        if (features[33] <= 19.5) {
                            return 0.6071428571428571;
                        }
                        return 0.125;
                    }
                    return 1.0;
                }
                if (features[9] <= 0.6794871985912323) {
                    if (features[35] <= 9933.0) {
                        return 0.0;
                    }
                    if (features[13] <= 28.0) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[38] <= 0.5) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[38] <= 0.5) {
                return 0.0;
            }
            if (features[25] <= 0.1944444477558136) {
                return 0.0;
            }
            return 1.0;
        }
        if (features[36] <= 0.5) {
            if (features[26] <= 0.8452380895614624) {
                if (features[35] <= 9984.5) {
                    if (features[18] <= 0.15595132112503052) {
                        if (features[35] <= 9912.5) {
                            if (features[31] <= 2.5) {
                                if (features[15] <= 0.09401563927531242) {
                                    if (features[1] <= 0.5) {
                                        if (features[18] <= 0.010198089759796858) {
                                            if (features[9] <= 0.6201923191547394) {
                                                return 0.1382301908617698;
                                            }
                                            return 0.32989690721649484;
                                        }
                                        if (features[21] <= -1000.5) {
                                            return 0.8571428571428571;
                                        }
                                        return 0.21611721611721613;
                                    }
                                    if (features[14] <= 4.5) {
                                        if (features[18] <= 0.005306580336764455) {
                                            return 0.5245098039215687;
                                        }
                                        return 0.25;
                                    }
                                    if (features[15] <= 0.04569516144692898) {
                                        return 0.07462686567164178;
                                    }
                                    return 1.0;
                                }
                                if (features[15] <= 0.39757198095321655) {
                                    if (features[21] <= -0.5) {
                                        if (features[1] <= 0.5) {
                                            return 1.0;
                                        }
                                        return 0.25;
                                    }
                                    if (features[30] <= 0.5) {
                                        return 0.8076923076923077;
                                    }
                                    return 0.29901960784313725;
                                }
                                if (features[11] <= 0.13942307978868484) {
                                    if (features[30] <= 7.5) {
                                        return 0.3333333333333333;
                                    }
                                    return 0.9047619047619048;
                                }
                                if (features[17] <= 0.16047078245901503) {
                                    return 0.9666666666666667;
                                }
                                return 0.0;
                            }
                            if (features[6] <= 17.5) {
                                if (features[6] <= -5.5) {
                                    if (features[23] <= 1.5) {
                                        if (features[30] <= 60.0) {
                                            return 0.08571428571428572;
                                        }
                                        return 0.006289308176100629;
                                    }
                                    if (features[12] <= 0.10504201799631119) {
                                        return 0.20754716981132076;
                                    }
                                    return 0.0;
                                }
                                if (features[21] <= -1153.5) {
                                    if (features[11] <= 0.9375) {
                                        return 1.0;
                                    }
                                    return 0.2857142857142857;
                                }
                                if (features[11] <= 0.24264705926179886) {
                                    return 0.5488621151271754;
                                }
                                return 0.37815126050420167;
                            }
                            if (features[33] <= 13.5) {
                                if (features[10] <= 0.612500011920929) {
                                    if (features[15] <= 0.24706107378005981) {
                                        return 0.23146067415730337;
                                    }
                                    return 1.0;
                                }
                                if (features[11] <= 0.6761363744735718) {
                                    return 0.8709677419354839;
                                }
                                return 0.0;
                            }
                            if (features[18] <= 0.0026325025828555226) {
                                if (features[30] <= 30.0) {
                                    return 0.32075471698113206;
                                }
                                return 0.05110732538330494;
                            }
                            if (features[33] <= 14.5) {
                                return 0.0;
                            }
                            return 0.5238095238095238;
                        }
                        if (features[38] <= 0.5) {
                            if (features[33] <= 8.5) {
                                if (features[28] <= 1.5) {
                                    if (features[21] <= -1153.0) {
                                        if (features[12] <= 0.015625) {
                                            return 0.6666666666666666;
                                        }
                                        return 1.0;
                                    }
                                    if (features[6] <= 10.5) {
                                        return 0.45993031358885017;
                                    }
                                    return 0.29082426127527217;
                                }
                                if (features[13] <= 13.5) {
                                    if (features[20] <= 0.38964998722076416) {
                                        return 0.30357142857142855;
                                    }
                                    return 0.9146919431279621;
                                }
                                if (features[15] <= 0.002046386885922402) {
                                    return 0.40476190476190477;
                                }
                                return 0.7570093457943925;
                            }
                            if (features[6] <= 15.5) {
                                if (features[23] <= 3.5) {
                                    if (features[6] <= 0.5) {
                                        return 0.14602587800369685;
                                    }
                                    return 0.5474934036939314;
                                }
                                if (features[30] <= 550.0) {
                                    return 0.18269230769230768;
                                }
                                return 0.75;
                            }
                            if (features[18] <= 0.006210279650986195) {
                                if (features[15] <= 0.21386975049972534) {
                                    return 0.21385542168674698;
                                }
                                return 0.717741935483871;
                            }
                            if (features[14] <= 5.5) {
                                return 0.462877030162413;
                            }
                            return 0.16666666666666666;
                        }
                        if (features[25] <= 0.6458333432674408) {
                            if (features[10] <= 0.1835016831755638) {
                                if (features[30] <= 2.5) {
                                    if (features[15] <= 0.34988969564437866) {
                                        return 0.2381255977048135;
                                    }
                                    return 0.628099173553719;
                                }
                                if (features[15] <= 0.45862047374248505) {
                                    return 0.11188118811881188;
                                }
                                return 0.8947368421052632;
                            }
                            if (features[9] <= 0.208695650100708) {
                                if (features[19] <= 0.5) {
                                    return 0.0;
                                }
                                return 0.25;
                            }
                            if (features[21] <= -1.0) {
                                return 0.8191489361702128;
                            }
                            return 0.4398826979472141;
                        }
                        if (features[8] <= 0.45000000298023224) {
                            if (features[18] <= 0.04738779738545418) {
                                if (features[28] <= 2.5) {
                                    return 0.1320754716981132;
                                }
                                return 0.4928571428571429;
                            }
                            if (features[12] <= 0.08712121471762657) {
                                return 0.8478260869565217;
                            }
                            return 0.4;
                        }
                        if (features[28] <= 13.5) {
                            if (features[12] <= 0.4305555522441864) {
                                return 0.9583333333333334;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.3243263512849808) {
                        if (features[15] <= 0.3198069632053375) {
                            if (features[22] <= -1151.5) {
                                if (features[13] <= 29.5) {
                                    if (features[12] <= 0.03935185261070728) {
                                        if (features[17] <= 0.00869658775627613) {
                                            return 0.6171617161716172;
                                        }
                                        return 0.037037037037037035;
                                    }
                                    if (features[17] <= 0.0006554459105245769) {
                                        return 0.32608695652173914;
                                    }
                                    return 0.02564102564102564;
                                }
                                if (features[38] <= 0.5) {
                                    if (features[15] <= 0.00028985505923628807) {
                                        return 0.2222222222222222;
                                    }
                                    return 0.7894736842105263;
                                }
                                if (features[26] <= 0.5833333432674408) {
                                    return 0.19518072289156627;
                                }
                                return 0.7;
                            }
                            if (features[35] <= 9966.5) {
                                if (features[15] <= 0.19496304541826248) {
                                    if (features[18] <= 0.1775483340024948) {
                                        return 0.9333333333333333;
                                    }
                                    return 0.4;
                                }
                                return 0.0;
                            }
                            if (features[6] <= 10.5) {
                                return 0.0;
                            }
                            if (features[30] <= 275.0) {
                                return 1.0;
                            }
                            return 0.8333333333333334;
                        }
                        if (features[12] <= 0.011111111380159855) {
                            if (features[13] <= 21.0) {
                                if (features[17] <= 0.0015751159517094493) {
                                    if (features[10] <= 0.0555555559694767) {
                                        return 0.9090909090909091;
                                    }
                                    return 0.0;
                                }
                                if (features[38] <= 0.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[23] <= 3.75) {
                                if (features[15] <= 0.5405809879302979) {
                                    return 1.0;
                                }
                                return 0.7;
                            }
                            return 0.0;
                        }
                        if (features[35] <= 9982.0) {
                            if (features[14] <= 1.0) {
                                return 0.0;
                            }
                            if (features[17] <= 0.016543998382985592) {
                                return 0.9647058823529412;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[1] <= 0.5) {
                        if (features[33] <= 12.5) {
                            if (features[31] <= 1.0) {
                                if (features[4] <= 0.5) {
                                    if (features[16] <= 0.5) {
                                        return 0.5760456273764258;
                                    }
                                    return 0.7666666666666667;
                                }
                                if (features[18] <= 0.33842235803604126) {
                                    return 1.0;
                                }
                                return 0.3486238532110092;
                            }
                            if (features[15] <= 0.067056804895401) {
                                if (features[30] <= 225.0) {
                                    return 0.4;
                                }
                                return 1.0;
                            }
                            if (features[22] <= -1102.0) {
                                return 0.7272727272727273;
                            }
                            return 0.9710144927536232;
                        }
                        if (features[11] <= 0.13809524476528168) {
                            if (features[33] <= 23.5) {
                                if (features[34] <= 1.5) {
                                    return 0.7;
                                }
                                return 0.9927007299270073;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.16111111640930176) {
                            if (features[34] <= 1.5) {
                                return 0.9166666666666666;
                            }
                            return 0.1935483870967742;
                        }
                        if (features[2] <= 0.5) {
                            return 0.9069767441860465;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.0001672495636739768) {
                        if (features[13] <= 5.0) {
                            return 1.0;
                        }
                        if (features[4] <= 0.5) {
                            if (features[9] <= 0.1339285746216774) {
                                return 0.0;
                            }
                            return 0.75;
                        }
                        return 0.0;
                    }
                    if (features[17] <= 0.009505712427198887) {
                        if (features[30] <= 9.0) {
                            if (features[15] <= 0.5129505395889282) {
                                return 0.2708333333333333;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 21.0) {
                            return 0.9428571428571428;
                        }
                        return 0.0;
                    }
                    if (features[35] <= 9765.5) {
                        return 1.0;
                    }
                    if (features[14] <= 3.5) {
                        return 0.025;
                    }
                    return 1.0;
                }
                if (features[20] <= 0.4461499862372875) {
                    if (features[21] <= -1000.5) {
                        if (features[17] <= 0.0010103329550474882) {
                            if (features[23] <= 5.75) {
                                if (features[14] <= 3.5) {
                                    if (features[32] <= 1.5) {
                                        if (features[8] <= 0.75) {
                                            return 0.7435897435897436;
                                        }
                                        return 0.3333333333333333;
                                    }
                                    if (features[21] <= -1201.5) {
                                        return 0.9803921568627451;
                                    }
                                    return 0.8065934065934066;
                                }
                                if (features[21] <= -1202.5) {
                                    if (features[14] <= 5.5) {
                                        return 1.0;
                                    }
                                    return 0.875;
                                }
                                if (features[15] <= 0.17709661275148392) {
                                    return 0.44339622641509435;
                                }
                                return 1.0;
                            }
                            if (features[13] <= 39.5) {
                                if (features[19] <= 0.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            return 0.0;
                        }
                        if (features[12] <= 0.17500000447034836) {
                            if (features[35] <= 9998.5) {
                                if (features[15] <= 0.09600447863340378) {
                                    if (features[15] <= 0.046756553929299116) {
                                        return 0.18518518518518517;
                                    }
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[15] <= 0.0092767677269876) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[32] <= 6.0) {
                            if (features[8] <= 0.1666666716337204) {
                                if (features[10] <= 0.1666666753590107) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            if (features[11] <= 0.5277777910232544) {
                                return 0.0;
                            }
                            return 0.9722222222222222;
                        }
                        return 0.0;
                    }
                    if (features[38] <= 0.5) {
                        if (features[23] <= 5.25) {
                            if (features[35] <= 9998.5) {
                                if (features[15] <= 0.2350112497806549) {
                                    if (features[6] <= 0.5) {
                                        return 0.20985915492957746;
                                    }
                                    return 0.44914160960603355;
                                }
                                if (features[17] <= 0.3446551412343979) {
                                    return 0.8048289738430584;
                                }
                                return 0.4;
                            }
                            if (features[15] <= 0.27507026493549347) {
                                if (features[22] <= -1051.5) {
                                    return 0.5954111443636881;
                                }
                                return 0.2753623188405797;
                            }
                            if (features[15] <= 0.5016568154096603) {
                                return 0.7088607594936709;
                            }
                            return 0.881578947368421;
                        }
                        if (features[37] <= 0.5) {
                            if (features[18] <= 0.023452076129615307) {
                                if (features[9] <= 0.6449579894542694) {
                                    return 0.2958500669344043;
                                }
                                return 0.5535714285714286;
                            }
                            if (features[1] <= 0.5) {
                                return 0.7777777777777778;
                            }
                            return 0.42424242424242425;
                        }
                        if (features[20] <= 9.999999747378752e-05) {
                            if (features[12] <= 0.009803921915590763) {
                                return 0.88;
                            }
                            return 0.07692307692307693;
                        }
                        if (features[18] <= 0.47107940539717674) {
                            return 0.013972055888223553;
                        }
                        return 1.0;
                    }
                    if (features[17] <= 0.011099591385573149) {
                        if (features[29] <= 1.0) {
                            if (features[18] <= 0.26730744540691376) {
                                if (features[26] <= 0.6547619104385376) {
                                    return 0.40237271379139894;
                                }
                                return 0.5734767025089605;
                            }
                            if (features[35] <= 9999.5) {
                                return 0.7392638036809815;
                            }
                            return 0.4666666666666667;
                        }
                        if (features[8] <= 0.10000000149011612) {
                            if (features[28] <= 3.5) {
                                return 0.2042791645440652;
                            }
                            return 0.48936170212765956;
                        }
                        if (features[18] <= 0.2765052318572998) {
                            return 0.4007285974499089;
                        }
                        return 0.8591549295774648;
                    }
                    if (features[26] <= 0.5833333432674408) {
                        if (features[18] <= 0.06787267327308655) {
                            if (features[25] <= 0.5833333432674408) {
                                return 0.09472743521000894;
                            }
                            return 0.7058823529411765;
                        }
                        if (features[30] <= 112.0) {
                            return 0.32894736842105265;
                        }
                        return 1.0;
                    }
                    if (features[35] <= 9989.5) {
                        return 1.0;
                    }
                    if (features[17] <= 0.03693780303001404) {
                        return 0.8666666666666667;
                    }
                    return 0.20754716981132076;
                }
                if (features[9] <= 0.08012820780277252) {
                    if (features[13] <= 17.5) {
                        if (features[33] <= 8.5) {
                            if (features[24] <= 1.5) {
                                if (features[33] <= 6.5) {
                                    return 0.0;
                                }
                                if (features[19] <= 0.5) {
                                    return 0.847457627118644;
                                }
                                return 0.9573333333333334;
                            }
                            if (features[33] <= 6.5) {
                                return 0.0;
                            }
                            if (features[11] <= 0.2678571492433548) {
                                return 0.9815875613747954;
                            }
                            return 0.8837209302325582;
                        }
                        if (features[18] <= 0.00014174482930684462) {
                            if (features[11] <= 0.2863636463880539) {
                                if (features[35] <= 9994.5) {
                                    return 0.104;
                                }
                                return 0.32710280373831774;
                            }
                            return 1.0;
                        }
                        if (features[17] <= 0.00027635571314021945) {
                            if (features[16] <= 0.5) {
                                return 1.0;
                            }
                            return 0.65625;
                        }
                        if (features[34] <= 2.0) {
                            return 0.3333333333333333;
                        }
                        return 0.0;
                    }
                    if (features[14] <= 4.5) {
                        if (features[18] <= 0.010996270459145308) {
                            if (features[18] <= 1.1811850072263042e-05) {
                                if (features[24] <= 1.5) {
                                    return 0.175;
                                }
                                return 0.4873096446700508;
                            }
                            if (features[26] <= 0.5833333432674408) {
                                return 0.05825242718446602;
                            }
                            return 1.0;
                        }
                        if (features[18] <= 0.15130940824747086) {
                            return 1.0;
                        }
                        return 0.6666666666666666;
                    }
                    if (features[33] <= 8.5) {
                        if (features[11] <= 0.2678571492433548) {
                            if (features[35] <= 9989.5) {
                                return 0.8125;
                            }
                            return 0.9921875;
                        }
                        if (features[14] <= 5.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[33] <= 12.5) {
                        if (features[18] <= 0.0018600732291815802) {
                            return 0.10416666666666667;
                        }
                        return 1.0;
                    }
                    if (features[27] <= 1.25) {
                        return 1.0;
                    }
                    return 0.3333333333333333;
                }
                if (features[18] <= 0.27900833636522293) {
                    if (features[15] <= 4.130909110244829e-05) {
                        if (features[33] <= 8.5) {
                            if (features[23] <= 2.5) {
                                if (features[18] <= 1.0078918876388343e-05) {
                                    return 0.39655172413793105;
                                }
                                return 0.7916666666666666;
                            }
                            if (features[14] <= 0.5) {
                                return 0.8333333333333334;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 15.5) {
                            if (features[13] <= 12.5) {
                                return 1.0;
                            }
                            return 0.20121951219512196;
                        }
                        return 1.0;
                    }
                    if (features[17] <= 0.0002615380217321217) {
                        if (features[13] <= 15.0) {
                            if (features[17] <= 0.00011414281470933929) {
                                return 0.8;
                            }
                            return 0.06666666666666667;
                        }
                        if (features[14] <= 6.5) {
                            return 0.0374331550802139;
                        }
                        return 0.5;
                    }
                    if (features[15] <= 0.0026748277014121413) {
                        if (features[14] <= 3.5) {
                            return 0.07142857142857142;
                        }
                        return 1.0;
                    }
                    if (features[18] <= 4.391100810607895e-05) {
                        return 0.95;
                    }
                    return 0.34615384615384615;
                }
                return 1.0;
            }
            if (features[32] <= 1.5) {
                if (features[24] <= 1.5) {
                    if (features[18] <= 0.003279668977484107) {
                        if (features[35] <= 9986.5) {
                            if (features[15] <= 0.0020571976201608777) {
                                if (features[33] <= 2.5) {
                                    if (features[37] <= 0.5) {
                                        if (features[13] <= 44.0) {
                                            return 0.25892857142857145;
                                        }
                                        return 0.8571428571428571;
                                    }
                                    if (features[34] <= 4.5) {
                                        return 0.8101694915254237;
                                    }
                                    return 0.3;
                                }
                                if (features[34] <= 1.5) {
                                    if (features[9] <= 0.7638888955116272) {
                                        return 0.28112094395280235;
                                    }
                                    return 0.7663934426229508;
                                }
                                if (features[18] <= 0.0008759605407249182) {
                                    return 0.10043196544276457;
                                }
                                return 0.3200992555831266;
                            }
                            if (features[3] <= 0.5) {
                                if (features[34] <= 4.5) {
                                    if (features[17] <= 0.0004784716438734904) {
                                        return 0.524547803617571;
                                    }
                                    return 0.7423822714681441;
                                }
                                if (features[35] <= 9975.5) {
                                    return 0.3333333333333333;
                                }
                                return 0.7619047619047619;
                            }
                            if (features[22] <= -1103.0) {
                                if (features[13] <= 44.5) {
                                    return 0.12222222222222222;
                                }
                                return 0.6666666666666666;
                            }
                            if (features[35] <= 9814.5) {
                                return 0.8888888888888888;
                            }
                            return 0.1111111111111111;
                        }
                        if (features[15] <= 0.007050257176160812) {
                            if (features[33] <= 2.5) {
                                if (features[37] <= 0.5) {
                                    if (features[1] <= 0.5) {
                                        return 0.25862068965517243;
                                    }
                                    return 0.7586206896551724;
                                }
                                if (features[34] <= 3.5) {
                                    return 0.9407008086253369;
                                }
                                return 0.4146341463414634;
                            }
                            if (features[37] <= 0.5) {
                                if (features[34] <= 1.5) {
                                    return 0.5968342644320298;
                                }
                                return 0.31760264275601696;
                            }
                            if (features[18] <= 3.85010491754656e-06) {
                                return 0.2983050847457627;
                            }
                            return 0.152;
                        }
                        if (features[33] <= 1.5) {
                            if (features[22] <= -1103.0) {
                                if (features[30] <= 60.0) {
                                    return 0.13333333333333333;
                                }
                                return 0.6363636363636364;
                            }
                            if (features[30] <= 0.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[10] <= 0.4861111044883728) {
                            if (features[6] <= 184.5) {
                                return 0.8695652173913043;
                            }
                            return 0.7626506024096386;
                        }
                        if (features[6] <= 113.0) {
                            return 1.0;
                        }
                        return 0.25;
                    }
                    if (features[13] <= 6.5) {
                        if (features[33] <= 6.5) {
                            if (features[35] <= 9971.5) {
                                if (features[17] <= 0.002910121693275869) {
                                    if (features[15] <= 0.027538178488612175) {
                                        return 0.38551859099804303;
                                    }
                                    return 0.6224489795918368;
                                }
                                if (features[17] <= 0.21750475466251373) {
                                    return 0.6182795698924731;
                                }
                                return 0.0;
                            }
                            if (features[1] <= 0.5) {
                                if (features[18] <= 0.5926211774349213) {
                                    return 0.8127721335268505;
                                }
                                return 0.6320754716981132;
                            }
                            if (features[13] <= 3.5) {
                                return 0.88;
                            }
                            return 0.6197183098591549;
                        }
                        if (features[15] <= 0.0008788480772636831) {
                            if (features[18] <= 0.2485511526465416) {
                                if (features[15] <= 6.96368733770214e-05) {
                                    return 0.1256637168141593;
                                }
                                return 0.29098360655737704;
                            }
                            if (features[11] <= 0.0555555559694767) {
                                return 0.4380952380952381;
                            }
                            return 0.07142857142857142;
                        }
                        if (features[18] <= 0.027102187275886536) {
                            if (features[35] <= 9970.5) {
                                return 0.3576158940397351;
                            }
                            return 0.6258503401360545;
                        }
                        if (features[13] <= 3.5) {
                            return 0.9736842105263158;
                        }
                        return 0.602112676056338;
                    }
                    if (features[13] <= 15.5) {
                        if (features[15] <= 0.029293600469827652) {
                            if (features[35] <= 9973.5) {
                                if (features[22] <= -1151.5) {
                                    return 0.75;
                                }
                                return 0.4647887323943662;
                            }
                            if (features[38] <= 0.5) {
                                return 0.8756476683937824;
                            }
                            return 0.4166666666666667;
                        }
                        if (features[33] <= 7.5) {
                            if (features[17] <= 0.8014875054359436) {
                                return 0.9131313131313131;
                            }
                            return 0.0;
                        }
                        if (features[7] <= 0.5) {
                            return 0.0;
                        }
                        return 0.9922010398613518;
                    }
                    if (features[15] <= 0.0627981387078762) {
                        if (features[35] <= 9955.5) {
                            if (features[37] <= 0.5) {
                                return 0.6453298497713913;
                            }
                            return 0.3735632183908046;
                        }
                        if (features[33] <= 2.5) {
                            return 0.9661016949152542;
                        }
                        return 0.7064676616915423;
                    }
                    if (features[18] <= 0.40398095548152924) {
                        if (features[18] <= 0.3953946977853775) {
                            return 0.8110918544194108;
                        }
                        return 0.30434782608695654;
                    }
                    if (features[22] <= -526.0) {
                        return 0.9591836734693877;
                    }
                    return 0.0;
                }
                if (features[22] <= -1053.5) {
                    if (features[33] <= 8.5) {
                        if (features[30] <= 0.5) {
                            if (features[34] <= 1.5) {
                                if (features[13] <= 7.5) {
                                    if (features[16] <= 0.5) {
                                        return 0.9375;
                                    }
                                    return 0.618421052631579;
                                }
                                if (features[14] <= 10.5) {
                                    return 0.9421312632321807;
                                }
                                return 0.6666666666666666;
                            }
                            if (features[15] <= 0.0005606814520433545) {
                                if (features[35] <= 9974.5) {
                                    return 0.4794520547945205;
                                }
                                return 0.8571428571428571;
                            }
                            if (features[17] <= 0.15263502299785614) {
                                return 0.9562043795620438;
                            }
                            return 0.72;
                        }
                        if (features[35] <= 9989.5) {
                            if (features[24] <= 2.5) {
                                if (features[33] <= 5.5) {
                                    return 0.7368421052631579;
                                }
                                return 0.4840182648401826;
                            }
                            if (features[17] <= 5.9793810578412376e-05) {
                                return 0.8741007194244604;
                            }
                            return 0.7611940298507462;
                        }
                        if (features[14] <= 5.5) {
                            if (features[6] <= -0.5) {
                                return 0.5660377358490566;
                            }
                            return 0.8272667107875579;
                        }
                        if (features[22] <= -1178.5) {
                            return 0.3333333333333333;
                        }
                        return 0.948948948948949;
                    }
                    if (features[37] <= 0.5) {
                        if (features[30] <= 11.5) {
                            if (features[22] <= -1262.5) {
                                if (features[9] <= 0.31293706595897675) {
                                    return 0.704225352112676;
                                }
                                return 0.23376623376623376;
                            }
                            if (features[28] <= 2.5) {
                                return 0.5601851851851852;
                            }
                            return 0.7922077922077922;
                        }
                        if (features[24] <= 5.5) {
                            if (features[30] <= 285.0) {
                                return 0.7794117647058824;
                            }
                            return 0.43373493975903615;
                        }
                        if (features[22] <= -1302.5) {
                            return 0.6938775510204082;
                        }
                        return 0.9125;
                    }
                    if (features[24] <= 6.5) {
                        if (features[22] <= -1153.5) {
                            if (features[30] <= 5.5) {
                                return 0.391304347826087;
                            }
                            return 1.0;
                        }
                        if (features[13] <= 25.5) {
                            return 0.13380281690140844;
                        }
                        return 0.34328358208955223;
                    }
                    if (features[20] <= 0.002650000089488458) {
                        if (features[23] <= 8.5) {
                            return 0.08333333333333333;
                        }
                        return 0.5142857142857142;
                    }
                    if (features[11] <= 0.03333333507180214) {
                        return 0.8780487804878049;
                    }
                    return 0.3333333333333333;
                }
                if (features[6] <= 6153.0) {
                    if (features[9] <= 0.3541666716337204) {
                        if (features[33] <= 5.5) {
                            if (features[34] <= 4.5) {
                                if (features[35] <= 9908.5) {
                                    return 0.5;
                                }
                                return 0.9705882352941176;
                            }
                            if (features[34] <= 18.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.0019420315511524677) {
                            if (features[18] <= 0.0001323401666013524) {
                                return 0.7727272727272727;
                            }
                            return 0.17647058823529413;
                        }
                        if (features[17] <= 0.8573723435401917) {
                            return 0.95;
                        }
                        return 0.3333333333333333;
                    }
                    if (features[35] <= 9952.0) {
                        return 1.0;
                    }
                    if (features[15] <= 0.7534046471118927) {
                        return 0.0;
                    }
                    if (features[35] <= 9992.0) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[30] <= 0.5) {
                    if (features[34] <= 1.5) {
                        if (features[11] <= 0.2916666716337204) {
                            if (features[33] <= 7.5) {
                                return 0.04938271604938271;
                            }
                            return 0.7272727272727273;
                        }
                        if (features[22] <= -465.5) {
                            return 0.7428571428571429;
                        }
                        return 0.0;
                    }
                    if (features[14] <= 14.5) {
                        if (features[12] <= 0.75) {
                            return 0.04568527918781726;
                        }
                        return 1.0;
                    }
                    return 1.0;
                }
                if (features[11] <= 0.4642857164144516) {
                    return 1.0;
                }
                return 0.3333333333333333;
            }
            if (features[22] <= -1151.5) {
                if (features[30] <= 0.5) {
                    if (features[15] <= 0.00020465604757191613) {
                        if (features[32] <= 2.5) {
                            if (features[28] <= 0.5) {
                                if (features[14] <= 2.5) {
                                    if (features[9] <= 0.125) {
                                        return 0.9047619047619048;
                                    }
                                    return 0.7092198581560284;
                                }
                                if (features[13] <= 13.5) {
                                    return 0.5754560530679934;
                                }
                                return 0.8159749412685983;
                            }
                            if (features[35] <= 9922.5) {
                                if (features[13] <= 5.5) {
                                    return 0.367983367983368;
                                }
                                return 0.566159520516367;
                            }
                            if (features[33] <= 8.5) {
                                return 0.7820006080875647;
                            }
                            return 0.5574229691876751;
                        }
                        if (features[23] <= 2.5) {
                            if (features[33] <= 7.5) {
                                if (features[23] <= 1.5) {
                                    return 0.6976744186046512;
                                }
                                return 0.9893992932862191;
                            }
                            if (features[14] <= 2.5) {
                                return 0.7142857142857143;
                            }
                            return 0.1111111111111111;
                        }
                        if (features[19] <= 0.5) {
                            if (features[17] <= 0.006399245699867606) {
                                return 0.8808038808038808;
                            }
                            return 0.42045454545454547;
                        }
                        if (features[22] <= -1152.5) {
                            return 0.8458549222797928;
                        }
                        return 0.6815068493150684;
                    }
                    if (features[24] <= 1.5) {
                        if (features[13] <= 35.5) {
                            if (features[18] <= 0.5985306203365326) {
                                if (features[15] <= 0.030343989841639996) {
                                    return 0.26153846153846155;
                                }
                                return 0.5833333333333334;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 0.5388971865177155) {
                            if (features[33] <= 7.5) {
                                return 0.9111111111111111;
                            }
                            return 0.0;
                        }
                        if (features[13] <= 40.5) {
                            return 0.0;
                        }
                        return 0.8888888888888888;
                    }
                    if (features[13] <= 7.5) {
                        if (features[24] <= 3.5) {
                            if (features[34] <= 3.5) {
                                return 0.889269406392694;
                            }
                            return 0.7515337423312883;
                        }
                        if (features[27] <= 1.5) {
                            return 0.9834645669291339;
                        }
                        return 0.0;
                    }
                    if (features[33] <= 8.5) {
                        if (features[18] <= 0.03411640226840973) {
                            return 0.9150450878025629;
                        }
                        return 0.9693006760500942;
                    }
                    if (features[35] <= 9971.5) {
                        return 0.543859649122807;
                    }
                    return 0.8796296296296297;
                }
                if (features[35] <= 9992.5) {
                    if (features[33] <= 6.5) {
                        if (features[32] <= 2.5) {
                            if (features[6] <= -3.5) {
                                if (features[15] <= 6.74560978950467e-05) {
                                    return 0.1865671641791045;
                                }
                                return 0.35365853658536583;
                            }
                            if (features[6] <= 8.5) {
                                return 0.8012618296529969;
                            }
                            return 0.6018638363965829;
                        }
                        if (features[6] <= -3.5) {
                            if (features[11] <= 0.0833333358168602) {
                                return 0.6510067114093959;
                            }
                            return 0.3116883116883117;
                        }
                        if (features[37] <= 0.5) {
                            return 0.8252745306411619;
                        }
                        return 0.7017491847020456;
                    }
                    if (features[32] <= 2.5) {
                        if (features[28] <= 1.5) {
                            if (features[6] <= 14.5) {
                                return 0.6545249718362749;
                            }
                            return 0.45698924731182794;
                        }
                        if (features[13] <= 13.5) {
                            return 0.06506147540983606;
                        }
                        return 0.424039048200122;
                    }
                    if (features[33] <= 8.5) {
                        if (features[4] <= 0.5) {
                            return 0.8389136904761905;
                        }
                        return 0.6859279401767505;
                    }
                    if (features[22] <= -1153.5) {
                        return 0.6760744066709429;
                    }
                    return 0.41501564129301355;
                }
                if (features[33] <= 5.5) {
                    if (features[15] <= 0.07801016792654991) {
                        if (features[6] <= 0.5) {
                            if (features[13] <= 14.5) {
                                return 0.6214953271028038;
                            }
                            return 0.33689839572192515;
                        }
                        if (features[13] <= 13.5) {
                            return 0.8944444444444445;
                        }
                        return 0.8145662847790507;
                    }
                    if (features[10] <= 0.38750000298023224) {
                        if (features[15] <= 0.1651553213596344) {
                            return 0.9051724137931034;
                        }
                        return 0.9669187145557656;
                    }
                    if (features[6] <= 5.5) {
                        return 0.0;
                    }
                    return 0.84375;
                }
                if (features[6] <= 0.5) {
                    if (features[13] <= 11.5) {
                        if (features[6] <= -35.0) {
                            return 0.21428571428571427;
                        }
                        return 0.8008130081300813;
                    }
                    if (features[23] <= 2.5) {
                        return 0.23843416370106763;
                    }
                    return 0.7361111111111112;
                }
                if (features[6] <= 2.5) {
                    if (features[28] <= 0.5) {
                        return 0.8964401294498382;
                    }
                    return 0.5853658536585366;
                }
                if (features[24] <= 2.5) {
                    return 0.6917600996618616;
                }
                return 0.7997354059864396;
            }
            if (features[7] <= 0.5) {
                if (features[15] <= 0.001603212847840041) {
                    if (features[35] <= 9986.5) {
                        if (features[18] <= 3.948435619349766e-06) {
                            if (features[6] <= -17.5) {
                                return 0.0;
                            }
                            if (features[12] <= 0.3194444477558136) {
                                return 0.26737967914438504;
                            }
                            return 0.7368421052631579;
                        }
                        if (features[17] <= 0.0019102567457593977) {
                            if (features[30] <= 70.0) {
                                return 0.6857142857142857;
                            }
                            return 0.45865384615384613;
                        }
                        if (features[13] <= 17.0) {
                            return 0.35714285714285715;
                        }
                        return 0.7931034482758621;
                    }
                    if (features[15] <= 2.586084292488522e-06) {
                        if (features[22] <= -1112.0) {
                            if (features[13] <= 31.5) {
                                return 0.07142857142857142;
                            }
                            return 0.34375;
                        }
                        if (features[14] <= 4.5) {
                            return 0.8392857142857143;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.00062745445757173) {
                        if (features[15] <= 0.00036837793595623225) {
                            return 0.6973684210526315;
                        }
                        return 0.8942307692307693;
                    }
                    if (features[17] <= 0.001088598626665771) {
                        return 0.49214659685863876;
                    }
                    return 0.7017543859649122;
                }
                if (features[12] <= 0.115079365670681) {
                    if (features[17] <= 2.8472357371356338e-05) {
                        return 0.0;
                    }
                    if (features[35] <= 9862.0) {
                        if (features[35] <= 9857.5) {
                            return 0.7888198757763976;
                        }
                        return 0.0;
                    }
                    if (features[28] <= 0.5) {
                        return 0.16666666666666666;
                    }
                    return 0.914;
                }
                if (features[35] <= 9995.5) {
                    if (features[18] <= 0.315393328666687) {
                        if (features[6] <= 174.0) {
                            return 0.4539877300613497;
                        }
                        return 0.711864406779661;
                    }
                    if (features[34] <= 28.0) {
                        return 0.9270833333333334;
                    }
                    return 0.0;
                }
                if (features[33] <= 3.5) {
                    return 0.0;
                }
                if (features[34] <= 17.0) {
                    return 0.8757575757575757;
                }
                return 0.0;
            }
            if (features[34] <= 3.5) {
                if (features[15] <= 0.21927255392074585) {
                    if (features[35] <= 9982.5) {
                        if (features[18] <= 0.0013038250035606325) {
                            if (features[33] <= 15.5) {
                                return 0.18912529550827423;
                            }
                            return 0.7142857142857143;
                        }
                        if (features[11] <= 0.1547619104385376) {
                            return 0.33031674208144796;
                        }
                        return 0.8;
                    }
                    if (features[18] <= 0.10818330571055412) {
                        if (features[30] <= 0.5) {
                            return 0.36318407960199006;
                        }
                        return 0.7074468085106383;
                    }
                    if (features[34] <= 2.5) {
                        return 1.0;
                    }
                    return 0.7647058823529411;
                }
                if (features[18] <= 0.4230435639619827) {
                    if (features[18] <= 0.376028448343277) {
                        if (features[22] <= -501.0) {
                            return 0.90625;
                        }
                        return 0.0;
                    }
                    if (features[14] <= 1.5) {
                        return 0.3333333333333333;
                    }
                    return 0.0;
                }
                if (features[23] <= 4.5) {
                    if (features[1] <= 0.5) {
                        return 1.0;
                    }
                    return 0.7692307692307693;
                }
                return 0.6666666666666666;
            }
            if (features[18] <= 0.4674199968576431) {
                if (features[22] <= -1127.5) {
                    if (features[35] <= 9990.5) {
                        if (features[23] <= 3.5) {
                            return 0.07368421052631578;
                        }
                        return 0.7252747252747253;
                    }
                    if (features[28] <= 1.5) {
                        return 0.21428571428571427;
                    }
                    return 0.7745098039215687;
                }
                if (features[15] <= 0.4684193581342697) {
                    if (features[22] <= -1039.5) {
                        return 0.07439824945295405;
                    }
                    return 0.19476744186046513;
                }
                if (features[13] <= 24.0) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[10] <= 0.375) {
                if (features[34] <= 6.5) {
                    if (features[35] <= 9988.5) {
                        return 0.8604651162790697;
                    }
                    return 0.5217391304347826;
                }
                if (features[13] <= 7.0) {
                    return 0.05128205128205128;
                }
                return 0.49019607843137253;
            }
            return 0.0;
        }
        if (features[4] <= 0.5) {
            if (features[22] <= -1101.5) {
                if (features[26] <= 0.7321428656578064) {
                    if (features[18] <= 0.0005399640649557114) {
                        if (features[23] <= 2.75) {
                            if (features[8] <= 0.8333333432674408) {
                                if (features[35] <= 9937.5) {
                                    if (features[30] <= 7.5) {
                                        return 0.0;
                                    }
                                    if (features[34] <= 5.5) {
                                        return 0.0;
                                    }
                                    return 0.375;
                                }
                                if (features[5] <= 0.5) {
                                    if (features[34] <= 11.5) {
                                        return 0.05405405405405406;
                                    }
                                    return 0.25;
                                }
                                return 1.0;
                            }
                            return 0.75;
                        }
                        if (features[35] <= 9956.5) {
                            if (features[11] <= 0.28801843523979187) {
                                if (features[35] <= 9844.5) {
                                    if (features[34] <= 10.5) {
                                        return 0.12844036697247707;
                                    }
                                    return 0.47474747474747475;
                                }
                                if (features[39] <= 0.5) {
                                    return 0.05864197530864197;
                                }
                                return 0.5454545454545454;
                            }
                            if (features[13] <= 100.5) {
                                if (features[33] <= 43.5) {
                                    return 0.04145936981757877;
                                }
                                return 0.36363636363636365;
                            }
                            return 0.75;
                        }
                        if (features[19] <= 0.5) {
                            if (features[20] <= 0.002299999901879346) {
                                if (features[34] <= 9.5) {
                                    return 0.2111801242236025;
                                }
                                return 0.041353383458646614;
                            }
                            if (features[9] <= 0.14705882407724857) {
                                return 0.9;
                            }
                            return 0.3333333333333333;
                        }
                        if (features[15] <= 1.508295645180624e-05) {
                            if (features[25] <= 0.612500011920929) {
                                return 0.7384615384615385;
                            }
                            return 0.30935251798561153;
                        }
                        if (features[20] <= 0.007600000128149986) {
                            return 0.0392156862745098;
                        }
                        return 1.0;
                    }
                    if (features[20] <= 0.0023499999006162398) {
                        if (features[17] <= 7.40215509722475e-05) {
                            if (features[18] <= 0.15895413607358932) {
                                if (features[13] <= 42.0) {
                                    if (features[13] <= 13.5) {
                                        return 0.5319148936170213;
                                    }
                                    return 0.15789473684210525;
                                }
                                if (features[10] <= 0.06980519741773605) {
                                    return 0.0;
                                }
                                return 0.8571428571428571;
                            }
                            if (features[5] <= 0.5) {
                                if (features[23] <= 11.0) {
                                    return 0.875;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        if (features[5] <= 0.5) {
                            if (features[18] <= 0.0013028407702222466) {
                                if (features[12] <= 0.24080882966518402) {
                                    return 0.0;
                                }
                                return 0.7777777777777778;
                            }
                            if (features[35] <= 9998.0) {
                                return 0.010526315789473684;
                            }
                            return 0.3125;
                        }
                        if (features[15] <= 0.007100271002855152) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[12] <= 0.18872549384832382) {
                        if (features[34] <= 15.0) {
                            return 1.0;
                        }
                        return 0.5;
                    }
                    if (features[8] <= 0.1666666716337204) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[18] <= 0.10612628236413002) {
                    if (features[20] <= 0.0023499999006162398) {
                        if (features[3] <= 0.5) {
                            if (features[28] <= 10.5) {
                                if (features[15] <= 0.36941781640052795) {
                                    if (features[5] <= 0.5) {
                                        return 0.20738492665655034;
                                    }
                                    return 0.6;
                                }
                                if (features[13] <= 18.0) {
                                    return 1.0;
                                }
                                return 0.1875;
                            }
                            if (features[17] <= 4.806161996384617e-05) {
                                if (features[22] <= -1129.5) {
                                    return 0.6759259259259259;
                                }
                                return 0.3253012048192771;
                            }
                            if (features[29] <= 1.5) {
                                return 0.23076923076923078;
                            }
                            return 0.02857142857142857;
                        }
                        if (features[14] <= 1.5) {
                            if (features[32] <= 7.5) {
                                if (features[17] <= 0.35775183141231537) {
                                    return 0.8013698630136986;
                                }
                                return 0.2631578947368421;
                            }
                            if (features[11] <= 0.02777777798473835) {
                                return 0.3333333333333333;
                            }
                            return 0.05263157894736842;
                        }
                        if (features[29] <= 1.5) {
                            if (features[15] <= 0.8018545210361481) {
                                return 0.3068181818181818;
                            }
                            return 0.01904761904761905;
                        }
                        if (features[18] <= 0.0008962232677731663) {
                            return 0.7108433734939759;
                        }
                        return 0.21052631578947367;
                    }
                    if (features[35] <= 9882.0) {
                        if (features[11] <= 0.09375) {
                            if (features[22] <= -1127.5) {
                                if (features[30] <= 5.5) {
                                    return 0.9615384615384616;
                                }
                                return 0.0;
                            }
                            if (features[32] <= 5.5) {
                                return 0.0;
                            }
                            return 0.6666666666666666;
                        }
                        if (features[1] <= 0.5) {
                            if (features[32] <= 9.5) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[34] <= 10.5) {
                        if (features[18] <= 0.029186110943555832) {
                            if (features[28] <= 20.0) {
                                return 0.9516129032258065;
                            }
                            return 0.0;
                        }
                        return 0.3333333333333333;
                    }
                    if (features[19] <= 0.5) {
                        if (features[18] <= 7.584299964946695e-05) {
                            return 0.0;
                        }
                        return 0.9375;
                    }
                    if (features[34] <= 13.0) {
                        return 0.0;
                    }
                    return 0.6666666666666666;
                }
                if (features[14] <= 2.5) {
                    if (features[13] <= 7.0) {
                        if (features[20] <= 0.007600000128149986) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[35] <= 9999.5) {
                        if (features[17] <= 0.002145301376003772) {
                            if (features[29] <= 1.5) {
                                return 0.6458333333333334;
                            }
                            return 0.9014084507042254;
                        }
                        if (features[22] <= -1102.5) {
                            return 0.9615384615384616;
                        }
                        return 0.5;
                    }
                    if (features[12] <= 0.22500000149011612) {
                        if (features[15] <= 0.7811235785484314) {
                            return 0.15;
                        }
                        return 0.42857142857142855;
                    }
                    if (features[12] <= 0.7045454531908035) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[13] <= 39.0) {
                    if (features[35] <= 9984.0) {
                        if (features[35] <= 9829.0) {
                            if (features[32] <= 8.0) {
                                return 0.35;
                            }
                            return 0.1111111111111111;
                        }
                        return 0.0;
                    }
                    if (features[15] <= 0.30415602028369904) {
                        if (features[30] <= 7.5) {
                            return 0.0625;
                        }
                        return 0.6666666666666666;
                    }
                    return 1.0;
                }
                if (features[8] <= 0.2916666716337204) {
                    if (features[15] <= 0.0028165251715108752) {
                        if (features[34] <= 12.5) {
                            return 0.0;
                        }
                        return 0.9230769230769231;
                    }
                    if (features[13] <= 41.5) {
                        return 0.6666666666666666;
                    }
                    return 1.0;
                }
                if (features[11] <= 0.0868055559694767) {
                    if (features[35] <= 9997.5) {
                        return 0.07142857142857142;
                    }
                    return 0.6666666666666666;
                }
                if (features[32] <= 7.5) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[20] <= 0.002299999901879346) {
                if (features[30] <= 49.5) {
                    if (features[33] <= 3.5) {
                        if (features[11] <= 0.4166666716337204) {
                            if (features[35] <= 9875.5) {
                                if (features[18] <= 0.5908434391021729) {
                                    if (features[23] <= 2.5) {
                                        return 0.12299465240641712;
                                    }
                                    return 0.4;
                                }
                                if (features[33] <= 2.5) {
                                    return 0.0;
                                }
                                return 1.0;
                            }
                            if (features[30] <= 7.5) {
                                if (features[13] <= 14.5) {
                                    return 0.5927601809954751;
                                }
                                return 0.3416149068322981;
                            }
                            if (features[10] <= 0.16025641560554504) {
                                return 0.9310344827586207;
                            }
                            return 0.0;
                        }
                        if (features[14] <= 2.5) {
                            if (features[15] <= 0.6119547039270401) {
                                if (features[34] <= 2.5) {
                                    return 0.42857142857142855;
                                }
                                return 0.03968253968253968;
                            }
                            return 1.0;
                        }
                        if (features[15] <= 5.5334216995106544e-06) {
                            if (features[35] <= 9915.5) {
                                return 0.06666666666666667;
                            }
                            return 0.5769230769230769;
                        }
                        return 0.0;
                    }
                    if (features[17] <= 8.087086098385043e-05) {
                        if (features[30] <= 2.5) {
                            if (features[23] <= 1.75) {
                                if (features[18] <= 0.0662560872733593) {
                                    return 0.022155421955021154;
                                }
                                return 0.16878980891719744;
                            }
                            if (features[29] <= 2.5) {
                                return 0.08031704095112285;
                            }
                            return 0.19854586129753915;
                        }
                        if (features[9] <= 0.8660714328289032) {
                            if (features[26] <= 0.6333333551883698) {
                                return 0.09794762915782024;
                            }
                            return 0.24594594594594596;
                        }
                        if (features[13] <= 41.5) {
                            return 0.6993865030674846;
                        }
                        return 0.30864197530864196;
                    }
                    if (features[2] <= 0.5) {
                        if (features[29] <= 2.5) {
                            if (features[39] <= 0.5) {
                                return 0.025247896008665945;
                            }
                            return 0.22093023255813954;
                        }
                        if (features[26] <= 0.8333333432674408) {
                            return 0.028472821397756688;
                        }
                        return 0.0803714377201409;
                    }
                    if (features[21] <= -500.5) {
                        if (features[29] <= 1.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 31.5) {
                        return 0.04643962848297214;
                    }
                    return 0.1761006289308176;
                }
                if (features[26] <= 0.5833333432674408) {
                    if (features[8] <= 0.8333333432674408) {
                        if (features[18] <= 0.14414772391319275) {
                            if (features[30] <= 115.0) {
                                if (features[35] <= 9960.0) {
                                    return 0.2682926829268293;
                                }
                                return 0.75;
                            }
                            if (features[35] <= 9993.5) {
                                return 0.07742998352553541;
                            }
                            return 0.421875;
                        }
                        if (features[14] <= 1.5) {
                            if (features[8] <= 0.25) {
                                return 0.058823529411764705;
                            }
                            return 1.0;
                        }
                        return 1.0;
                    }
                    if (features[34] <= 4.5) {
                        if (features[16] <= 0.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[18] <= 0.014838181436061859) {
                        return 1.0;
                    }
                    if (features[28] <= 3.5) {
                        return 1.0;
                    }
                    return 0.6666666666666666;
                }
                if (features[15] <= 0.000387610009056516) {
                    if (features[17] <= 0.0001476575926062651) {
                        if (features[28] <= 1.5) {
                            if (features[35] <= 9919.0) {
                                return 0.2391304347826087;
                            }
                            return 0.7254901960784313;
                        }
                        if (features[11] <= 0.2539682611823082) {
                            return 0.9746835443037974;
                        }
                        return 0.7586206896551724;
                    }
                    if (features[12] <= 0.4444444477558136) {
                        if (features[33] <= 10.5) {
                            return 0.0975609756097561;
                        }
                        return 1.0;
                    }
                    if (features[29] <= 1.5) {
                        return 0.0;
                    }
                    return 0.9130434782608695;
                }
                if (features[30] <= 405.0) {
                    if (features[35] <= 9997.5) {
                        if (features[23] <= 1.5) {
                            return 0.8387096774193549;
                        }
                        return 1.0;
                    }
                    if (features[3] <= 0.5) {
                        return 0.875;
                    }
                    return 0.0;
                }
                if (features[15] <= 0.0019658987293951213) {
                    return 0.0;
                }
                return 0.5;
            }
            if (features[35] <= 9977.5) {
                if (features[33] <= 9.5) {
                    if (features[35] <= 9638.5) {
                        if (features[19] <= 0.5) {
                            if (features[12] <= 0.03703703731298447) {
                                if (features[34] <= 7.5) {
                                    return 1.0;
                                }
                                return 0.0;
                            }
                            return 0.0;
                        }
                        return 0.0;
                    }
                    if (features[30] <= 5.5) {
                        if (features[13] <= 21.5) {
                            if (features[18] <= 0.0007587427389807999) {
                                return 0.410958904109589;
                            }
                            return 0.9879518072289156;
                        }
                        if (features[18] <= 0.6726842224597931) {
                            return 0.5776699029126213;
                        }
                        return 0.12987012987012986;
                    }
                    if (features[26] <= 0.25) {
                        return 0.0;
                    }
                    if (features[13] <= 13.5) {
                        return 0.8461538461538461;
                    }
                    return 1.0;
                }
                if (features[17] <= 0.00010380829189671203) {
                    if (features[18] <= 0.44057387113571167) {
                        if (features[14] <= 3.5) {
                            if (features[9] <= 0.4479166716337204) {
                                return 0.023255813953488372;
                            }
                            return 1.0;
                        }
                        if (features[35] <= 9672.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 1.0;
                }
                return 1.0;
            }
            if (features[18] <= 0.8240555226802826) {
                if (features[22] <= -1046.0) {
                    if (features[33] <= 7.5) {
                        return 0.0;
                    }
                    if (features[35] <= 9988.5) {
                        if (features[17] <= 0.0009513824770692736) {
                            return 0.8113207547169812;
                        }
                        return 0.0;
                    }
                    if (features[34] <= 9.5) {
                        return 0.9675925925925926;
                    }
                    return 0.7317073170731707;
                }
                return 0.0;
            }
            return 0.0;
        }
        if (features[17] <= 1.1237093531235587e-05) {
            if (features[35] <= 9985.5) {
                if (features[33] <= 10.5) {
                    if (features[10] <= 0.3065476268529892) {
                        if (features[25] <= 0.75) {
                            if (features[18] <= 5.718934971810086e-06) {
                                if (features[34] <= 7.5) {
                                    if (features[30] <= 25.5) {
                                        return 0.8387096774193549;
                                    }
                                    return 0.0;
                                }
                                if (features[12] <= 0.24166666716337204) {
                                    return 0.07407407407407407;
                                }
                                return 0.6666666666666666;
                            }
                            if (features[18] <= 0.019508608151227236) {
                                if (features[18] <= 0.00010713027950259857) {
                                    return 0.0;
                                }
                                return 0.16129032258064516;
                            }
                            if (features[30] <= 62.5) {
                                return 0.2;
                            }
                            return 1.0;
                        }
                        if (features[14] <= 2.5) {
                            if (features[12] <= 0.597222238779068) {
                                if (features[35] <= 9980.5) {
                                    return 0.6643835616438356;
                                }
                                return 0.34146341463414637;
                            }
                            return 0.0;
                        }
                        if (features[18] <= 0.0022356524132192135) {
                            if (features[18] <= 0.00011032593101845123) {
                                return 0.5;
                            }
                            return 0.0;
                        }
                        if (features[23] <= 2.5) {
                            return 0.6666666666666666;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 10.0) {
                        return 0.0;
                    }
                    if (features[9] <= 0.5000000149011612) {
                        return 0.0;
                    }
                    if (features[12] <= 0.3229166716337204) {
                        return 1.0;
                    }
                    if (features[34] <= 17.0) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[9] <= 0.9473684132099152) {
                    if (features[25] <= 0.9166666567325592) {
                        if (features[32] <= -654.5) {
                            if (features[18] <= 0.0001403233254677616) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[18] <= 0.15823734924197197) {
                            if (features[14] <= 5.5) {
                                return 0.18426647767540752;
                            }
                            return 0.8181818181818182;
                        }
                        if (features[35] <= 9957.5) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.007795947836712003) {
                        if (features[11] <= 0.16083916276693344) {
                            if (features[18] <= 2.136752073056414e-06) {
                                return 1.0;
                            }
                            return 0.17647058823529413;
                        }
                        if (features[30] <= 14.5) {
                            return 0.38461538461538464;
                        }
                        return 0.9629629629629629;
                    }
                    if (features[13] <= 89.5) {
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[12] <= 0.26178451627492905) {
                    if (features[13] <= 64.5) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[24] <= 7.5) {
                    return 1.0;
                }
                if (features[34] <= 10.0) {
                    if (features[30] <= 192.5) {
                        return 0.0;
                    }
                    return 1.0;
                }
                return 1.0;
            }
            if (features[25] <= 0.7083333432674408) {
                if (features[10] <= 0.0629960335791111) {
                    if (features[14] <= 3.5) {
                        if (features[35] <= 9998.5) {
                            if (features[33] <= 16.5) {
                                if (features[13] <= 9.5) {
                                    return 0.6153846153846154;
                                }
                                return 0.3201219512195122;
                            }
                            if (features[28] <= 12.0) {
                                return 0.08029197080291971;
                            }
                            return 0.75;
                        }
                        if (features[30] <= 12.5) {
                            if (features[34] <= 18.5) {
                                return 0.8220338983050848;
                            }
                            return 0.0;
                        }
                        if (features[11] <= 0.4164086729288101) {
                            return 0.84;
                        }
                        return 0.12727272727272726;
                    }
                    if (features[35] <= 9997.5) {
                        if (features[18] <= 3.8313604818540625e-05) {
                            if (features[11] <= 0.75) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        if (features[33] <= 10.0) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[13] <= 41.5) {
                        if (features[32] <= 7.5) {
                            return 1.0;
                        }
                        return 0.5;
                    }
                    return 0.5;
                }
                if (features[13] <= 15.5) {
                    return 1.0;
                }
                if (features[11] <= 0.8831169009208679) {
                    if (features[33] <= 8.5) {
                        if (features[14] <= 1.0) {
                            return 1.0;
                        }
                        return 0.17391304347826086;
                    }
                    if (features[29] <= 1.0) {
                        return 0.46808510638297873;
                    }
                    return 0.6958174904942965;
                }
                return 1.0;
            }
            if (features[27] <= 1.5) {
                if (features[22] <= -1000.5) {
                    if (features[35] <= 9998.5) {
                        if (features[8] <= 0.125) {
                            if (features[18] <= 0.00026280220481567085) {
                                return 0.6287128712871287;
                            }
                            return 0.8067226890756303;
                        }
                        if (features[10] <= 0.4166666716337204) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    if (features[10] <= 0.9375) {
                        if (features[18] <= 0.6456002593040466) {
                            return 0.9;
                        }
                        return 0.0;
                    }
                    if (features[13] <= 25.5) {
                        return 0.08333333333333333;
                    }
                    return 1.0;
                }
                if (features[9] <= 0.15000000596046448) {
                    return 0.0;
                }
                return 1.0;
            }
            if (features[12] <= 0.16228070110082626) {
                if (features[9] <= 0.9423076808452606) {
                    if (features[25] <= 0.7750000059604645) {
                        if (features[24] <= 16.0) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[34] <= 19.0) {
                        return 1.0;
                    }
                    return 0.75;
                }
                return 0.0;
            }
            if (features[12] <= 0.17592592537403107) {
                if (features[13] <= 22.5) {
                    return 1.0;
                }
                if (features[32] <= 4.5) {
                    return 0.0;
                }
                return 0.2;
            }
            if (features[18] <= 0.25094437040388584) {
                if (features[11] <= 0.4226190447807312) {
                    return 0.5555555555555556;
                }
                return 0.9181818181818182;
            }
            return 0.0;
        }
        if (features[15] <= 0.40084177255630493) {
            if (features[30] <= 46.5) {
                if (features[22] <= -1150.5) {
                    if (features[25] <= 0.9166666567325592) {
                        if (features[33] <= 10.5) {
                            if (features[18] <= 0.0007292805676115677) {
                                return 0.0;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[12] <= 0.3571428656578064) {
                        if (features[15] <= 9.004764069686644e-05) {
                            return 0.0;
                        }
                        if (features[10] <= 0.45000000298023224) {
                            return 0.9629629629629629;
                        }
                        return 0.0;
                    }
                    if (features[35] <= 9939.5) {
                        if (features[18] <= 0.09877747669816017) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    return 0.0;
                }
                if (features[14] <= 0.5) {
                    if (features[5] <= 0.5) {
                        if (features[17] <= 0.02956060040742159) {
                            if (features[34] <= 1.5) {
                                return 0.5405405405405406;
                            }
                            return 0.1780821917808219;
                        }
                        return 1.0;
                    }
                    if (features[6] <= 1.0) {
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[17] <= 0.00027115948614664376) {
                    if (features[17] <= 0.0002611820964375511) {
                        if (features[35] <= 9995.5) {
                            return 0.08575803981623277;
                        }
                        return 0.2785923753665689;
                    }
                    if (features[13] <= 23.0) {
                        return 1.0;
                    }
                    return 0.2962962962962963;
                }
                if (features[13] <= 18.5) {
                    if (features[8] <= 0.75) {
                        return 0.12222222222222222;
                    }
                    return 1.0;
                }
                if (features[6] <= 14.0) {
                    return 0.6;
                }
                return 0.044569993722536096;
            }
            if (features[6] <= 1137.0) {
                if (features[10] <= 0.3687782883644104) {
                    if (features[15] <= 0.1934686154127121) {
                        if (features[18] <= 0.0008400366932619363) {
                            if (features[26] <= 0.7083333432674408) {
                                return 0.03804347826086957;
                            }
                            return 0.2215909090909091;
                        }
                        if (features[14] <= 1.5) {
                            return 0.11494252873563218;
                        }
                        return 0.6410256410256411;
                    }
                    return 1.0;
                }
                if (features[6] <= 777.0) {
                    if (features[19] <= 0.5) {
                        if (features[14] <= 1.5) {
                            return 0.0;
                        }
                        return 1.0;
                    }
                    return 0.0;
                }
                return 0.0;
            }
            if (features[13] <= 46.5) {
                if (features[14] <= 3.5) {
                    if (features[13] <= 15.5) {
                        if (features[35] <= 9998.5) {
                            return 0.21568627450980393;
                        }
                        return 0.53125;
                    }
                    if (features[26] <= 0.5833333432674408) {
                        return 0.5870967741935483;
                    }
                    return 0.8793103448275862;
                }
                if (features[12] <= 0.07048160210251808) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[18] <= 5.566306526816334e-06) {
                if (features[11] <= 0.41428571939468384) {
                    return 0.0;
                }
                if (features[33] <= 19.5) {
                    return 0.9411764705882353;
                }
                return 0.0;
            }
            if (features[27] <= 2.75) {
                if (features[17] <= 6.236441186047159e-05) {
                    return 1.0;
                }
                return 0.10869565217391304;
            }
            return 1.0;
        }
        if (features[5] <= 0.5) {
            if (features[32] <= 1.5) {
                if (features[24] <= 2.5) {
                    if (features[30] <= 21.5) {
                        if (features[12] <= 0.008928571827709675) {
                            if (features[35] <= 9998.0) {
                                return 0.07142857142857142;
                            }
                            return 1.0;
                        }
                        return 0.0;
                    }
                    return 1.0;
                }
                if (features[2] <= 0.5) {
                    if (features[13] <= 112.0) {
                        if (features[13] <= 26.0) {
                            return 0.5675675675675675;
                        }
                        return 0.8921568627450981;
                    }
                    return 0.0;
                }
                if (features[12] <= 0.04545454680919647) {
                    if (features[30] <= 14.5) {
                        return 1.0;
                    }
                    return 0.0;
                }
                return 0.0;
            }
            if (features[11] <= 0.08608058840036392) {
                if (features[30] <= 9.5) {
                    if (features[34] <= 2.5) {
                        if (features[9] <= 0.71875) {
                            return 1.0;
                        }
                        return 0.0;
                    }
                    if (features[18] <= 0.772904634475708) {
                        return 0.0;
                    }
                    return 0.6666666666666666;
                }
                if (features[29] <= 1.0) {
                    if (features[9] <= 0.38333334773778915) {
                        return 1.0;
                    }
                    return 0.0;
                }
                return 1.0;
            }
            if (features[17] <= 0.00018770915630739182) {
                if (features[29] <= 1.0) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[30] <= 119.5) {
                return 0.0;
            }
            return 1.0;
        }
        if (features[30] <= 490.0) {
            if (features[6] <= 18.0) {
                if (features[12] <= 0.125) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[11] <= 0.3958333283662796) {
                if (features[12] <= 0.21875) {
                    return 1.0;
                }
                return 0.0;
            }
            if (features[15] <= 0.40163107216358185) {
                return 0.0;
            }
            if (features[33] <= 7.5) {
                return 0.8823529411764706;
            }
            return 1.0;
        }
        return 0.0;
    }
}
